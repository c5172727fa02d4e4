package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView

internal object EmptyHandler : WVJBWebView.c_2 {
    /**
     * Accepts the call without any effect and never answers the page.
     */
    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
    }
}
