/*
 * Starts a WeChat payment from bridge data: JsMethod registers its pay receiver with the data,
 * then PayUtils.wxPay launches the payment.
 */
package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.thirdparty.PayUtils

internal class WxPayHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {
    override fun handle(o: Any?, callback: WVJBWebView.ResponseCallback?) {
        try {
            Logger.d(o)
            // Null data throws here and is caught below, so neither step runs.
            jsMethod.registerPayReceiver(o!!)
            PayUtils.wxPay(jsMethod.context, o)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
