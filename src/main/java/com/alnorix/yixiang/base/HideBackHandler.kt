package com.alnorix.yixiang.base

import com.gzsll.jsbridge.WVJBWebView

internal object HideBackHandler : WVJBWebView.c_2 {

    /**
     * Replies true to every "hideback" call and ignores data.
     */
    override fun a(data: Any?, callback: WVJBWebView.d_2) {
        callback.a(true)
    }
}
