/*
 * Copies the bridge data, turned into a string, to the clipboard through jsMethod's context. Null
 * data copies the text "null", and no answer is sent back.
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.copyClipboard

internal class CopyClipboardHandler(
    jsMethod: JsMethod
) : WVJBWebView.Handler {

    private val jsMethod: JsMethod = jsMethod

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        copyClipboard(jsMethod.context, data.toString())
    }
}
