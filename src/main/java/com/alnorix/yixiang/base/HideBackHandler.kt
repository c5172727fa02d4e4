/*
 * Bridge handler that answers each call by sending true back.
 */
package com.alnorix.yixiang.base

import com.gzsll.jsbridge.WVJBWebView

internal object HideBackHandler : WVJBWebView.Handler {

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback) {
        callback.a(true)
    }
}
