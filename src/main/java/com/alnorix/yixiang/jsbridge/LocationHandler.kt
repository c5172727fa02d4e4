package com.alnorix.yixiang.jsbridge

import c.e.b.f_2
import com.gzsll.jsbridge.WVJBWebView

internal class LocationHandler(
    jsMethod: JsMethod
) : WVJBWebView.c_2 {

    private val jsMethod: JsMethod = jsMethod

    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        f_2.a("getLocation")
        // The request goes to JsMethod; this callback is never answered here.
        JsMethod.requestLocationFor(jsMethod)
    }
}
