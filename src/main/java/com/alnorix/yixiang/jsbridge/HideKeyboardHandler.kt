package com.alnorix.yixiang.jsbridge

import android.app.Activity
import com.blankj.utilcode.util.h_2
import com.gzsll.jsbridge.WVJBWebView

internal class HideKeyboardHandler(private val jsMethod: JsMethod) : WVJBWebView.c_2 {

    /**
     * Ignores data and never answers the callback; the context must be an Activity.
     */
    override fun a(data: Any?, callback: WVJBWebView.d_2) {
        h_2.a(jsMethod.context as Activity)
    }
}
