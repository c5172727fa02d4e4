/*
 * Shows the soft keyboard for the bridge caller and ignores the data; JsMethod's context must be
 * an Activity, or the cast throws.
 */
package com.alnorix.yixiang.jsbridge

import android.app.Activity
import com.blankj.utilcode.util.KeyboardUtils
import com.gzsll.jsbridge.WVJBWebView

internal class ShowKeyboardHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback) {
        KeyboardUtils.showSoftInput(jsMethod.context as Activity)
    }

}
