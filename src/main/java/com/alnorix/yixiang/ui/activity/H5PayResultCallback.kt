/*
 * Receives the result of an H5 payment made from WebViewActivity's page and updates that page.
 * Code 6001 passes the order number taken from payOrderInfo to the page's cancelpay handler. Code
 * 9000 posts the shop and mine refresh events. The web view then loads the return URL or the order
 * page, with all web view work posted through runOnUiThread. Both refresh events are posted again
 * at the end, whatever the code.
 */
package com.alnorix.yixiang.ui.activity

import android.text.TextUtils
import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.util.H5PayResultModel
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.event.RefreshMineEvent
import com.alnorix.yixiang.event.RefreshShopEvent
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

class H5PayResultCallback(private val parent: WebViewActivity.PageWebViewClient, private val payOrderInfo: String) : H5PayCallback {
    override fun onPayResult(result: H5PayResultModel) {
        val url = result.returnUrl
        val code = result.resultCode
        Logger.d(code)

        Logger.d(payOrderInfo)
        // 6001: payment cancelled, tell the page which order was cancelled
        if (code == "6001") {
            parent.activity.runOnUiThread {
                Logger.d("cancle")
                // Takes the text between "subject=" and the next '&', so "a=1&subject=SN8&b=2"
                // gives "SN8". Without "subject=", the whole string is kept up to its first '&',
                // so "a=1&b=2" gives "a=1".
                val orderSn = payOrderInfo.substringAfter("subject=").substringBefore("&")
                Logger.d(orderSn)
                parent.activity.mWebView!!.callHandler("cancelpay", orderSn, NoOpCallback)
            }
        // 9000: payment succeeded
        } else if (code == "9000") {

            EventBus.getDefault().post(RefreshShopEvent())
            EventBus.getDefault().post(RefreshMineEvent())
        }

        Logger.d("returnUrl=$url")

        // A null or empty return URL falls back to the order page.
        if (!TextUtils.isEmpty(url)) {
            parent.activity.runOnUiThread {
                Logger.d("returnUrl123=$url")
                parent.activity.mWebView!!.loadUrl(url)
                }
        } else {
            parent.activity.runOnUiThread {
                Logger.d("returnUrl123=$url")
                parent.activity.mWebView!!.loadUrl(ApiService.config.orderPagePath)
                }
        }

        EventBus.getDefault().post(RefreshMineEvent())
        EventBus.getDefault().post(RefreshShopEvent())
    }
}
