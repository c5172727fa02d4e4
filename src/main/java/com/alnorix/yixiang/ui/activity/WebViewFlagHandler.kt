package com.alnorix.yixiang.ui.activity

import com.gzsll.jsbridge.WVJBWebView

class WebViewFlagHandler(private val activity: WebViewActivity) : WVJBWebView.c_2 {
    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // Ignores the data and never calls back; it only sets showShade.
        activity.showShade = true
    }
}
