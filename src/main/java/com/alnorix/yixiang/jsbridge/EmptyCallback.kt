/*
 * A response callback whose a method does nothing, with one shared instance.
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView

internal class EmptyCallback : WVJBWebView.ResponseCallback {
    companion object {
        val instance = EmptyCallback()
    }

    override fun a(o: Any?) {}
}
