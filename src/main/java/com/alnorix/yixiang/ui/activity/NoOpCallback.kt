/*
 * Response callback for web view handler calls whose reply is ignored.
 */
package com.alnorix.yixiang.ui.activity

import com.gzsll.jsbridge.WVJBWebView

object NoOpCallback : WVJBWebView.ResponseCallback {
    override fun a(data: Any?) {
    }
}
