package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.refreshBottomNavigationView

internal object RefreshNavigationHandler : WVJBWebView.c_2 {
    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // Ignores the payload and sends no reply; it only refreshes the navigation view.
        refreshBottomNavigationView()
    }
}
