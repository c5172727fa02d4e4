package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger
import com.gzsll.jsbridge.WVJBWebView

internal class LocationHandler(
    jsMethod: JsMethod
) : WVJBWebView.Handler {

    private val jsMethod: JsMethod = jsMethod

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        Logger.d("getLocation")
        // The request goes to JsMethod; the location listener answers this callback.
        jsMethod.callback = callback
        jsMethod.requestLocationPermission()
    }
}
