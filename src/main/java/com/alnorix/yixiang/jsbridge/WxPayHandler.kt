package com.alnorix.yixiang.jsbridge

import c.e.b.f_2
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.thirdparty.PayUtils

internal class WxPayHandler(private val jsMethod: JsMethod) : WVJBWebView.c_2 {
    override fun a(o: Any?, callback: WVJBWebView.d_2?) {
        try {
            f_2.a(o)
            // The pay receiver is registered before payment starts. A null payload throws here and
            // is caught below.
            jsMethod.registerPayReceiver(o!!)
            PayUtils.wxPay(jsMethod.getContext(), o)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
