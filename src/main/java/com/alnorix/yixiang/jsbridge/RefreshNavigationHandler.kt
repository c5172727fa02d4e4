/*
 * Refreshes the bottom navigation view on every call, ignores the payload and never answers the
 * callback.
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.refreshBottomNavigationView

internal object RefreshNavigationHandler : WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        refreshBottomNavigationView()
    }
}
