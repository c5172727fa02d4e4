package com.alnorix.yixiang.ui.activity

import android.text.TextUtils
import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.util.H5PayResultModel
import com.alnorix.yixiang.network.ApiUrls
import com.alnorix.yixiang.event.RefreshMineEvent
import com.alnorix.yixiang.event.RefreshShopEvent

class H5PayResultCallback(private val parent: WebViewActivity.PageWebViewClient, private val payOrderInfo: String) : H5PayCallback {
    override fun onPayResult(result: H5PayResultModel) {
        val url = result.returnUrl
        val code = result.resultCode
        c.e.b.f_2.a(code)

        c.e.b.f_2.a(payOrderInfo)
        // 6001: payment cancelled, tell the page which order was cancelled
        if (code == "6001") {
            // The web view is called only from the UI thread.
            parent.activity.runOnUiThread {
                c.e.b.f_2.a("cancle")
                // Takes the subject value, so "a=1&subject=SN42&b=2" gives "SN42"; without
                // subject= the whole string is used.
                val orderSn = payOrderInfo.substringAfter("subject=").substringBefore("&")
                c.e.b.f_2.a(orderSn)
                parent.activity.mX5WebView.callHandler("cancelpay", orderSn, NoOpCallback)
            }
        // 9000: payment succeeded
        } else if (code == "9000") {

            org.greenrobot.eventbus.e_2.a().a(RefreshShopEvent())
            org.greenrobot.eventbus.e_2.a().a(RefreshMineEvent())
        }

        c.e.b.f_2.a("returnUrl=$url")

        // A null or empty return URL falls back to the pay result page.
        if (!TextUtils.isEmpty(url)) {
            parent.activity.runOnUiThread {
                c.e.b.f_2.a("returnUrl123=$url")
                parent.activity.mX5WebView.loadUrl(url)
                }
        } else {
            parent.activity.runOnUiThread {
                c.e.b.f_2.a("returnUrl123=$url")
                parent.activity.mX5WebView.loadUrl(ApiUrls.payResultPageUrl())
                }
        }

        org.greenrobot.eventbus.e_2.a().a(RefreshMineEvent())
        org.greenrobot.eventbus.e_2.a().a(RefreshShopEvent())
    }
}
