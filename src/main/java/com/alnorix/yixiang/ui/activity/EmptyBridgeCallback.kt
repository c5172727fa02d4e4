package com.alnorix.yixiang.ui.activity

import com.gzsll.jsbridge.WVJBWebView

/**
 * A stateless singleton, so one instance serves every caller; calls do nothing.
 */
internal object EmptyBridgeCallback : WVJBWebView.ResponseCallback {
    override fun a(data: Any?) {
        // Ignores the data it is called with.
    }
}
