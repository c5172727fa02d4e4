/*
 * Bridge handler that accepts any call, does nothing and never answers.
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView

internal object EmptyHandler : WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
    }
}
