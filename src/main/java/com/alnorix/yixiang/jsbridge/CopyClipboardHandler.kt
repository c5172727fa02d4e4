package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.copyClipboard

internal class CopyClipboardHandler(
    jsMethod: JsMethod
) : WVJBWebView.c_2 {

    private val jsMethod: JsMethod = jsMethod

    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // A null payload copies the text "null". No reply is sent.
        copyClipboard(jsMethod.context, data.toString())
    }
}
