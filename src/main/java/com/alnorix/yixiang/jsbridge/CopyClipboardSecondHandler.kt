/*
 * Puts data.toString() on the clipboard through jsMethod's context, just as CopyClipboardHandler
 * does. The callback is never answered, and null data becomes the text "null".
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.copyClipboard

internal class CopyClipboardSecondHandler(
    jsMethod: JsMethod
) : WVJBWebView.Handler {

    private val jsMethod: JsMethod = jsMethod

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        copyClipboard(jsMethod.context, data.toString())
    }
}
