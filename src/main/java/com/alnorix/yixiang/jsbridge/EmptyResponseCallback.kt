/*
 * Also a no-op response callback: a discards its argument, and instance holds one shared copy.
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView

internal class EmptyResponseCallback : WVJBWebView.ResponseCallback {
    companion object {
        val instance = EmptyResponseCallback()
    }

    override fun a(o: Any?) {}
}
