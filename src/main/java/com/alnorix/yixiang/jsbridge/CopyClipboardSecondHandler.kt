package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.copyClipboard

internal class CopyClipboardSecondHandler(
    jsMethod: JsMethod
) : WVJBWebView.c_2 {

    private val jsMethod: JsMethod = jsMethod

    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // Same behaviour as CopyClipboardHandler: a null payload copies "null", and nothing is
        // replied.
        copyClipboard(jsMethod.context, data.toString())
    }
}
