/*
 * Finishes the activity bound to jsMethod, then sets a slide-down exit animation. jsMethod.context
 * must be an Activity, or the cast throws after finish() has already run. Nothing is sent back to
 * the page.
 */
package com.alnorix.yixiang.jsbridge

import android.app.Activity
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R

internal class FinishActivityHandler(
    jsMethod: JsMethod
) : WVJBWebView.Handler{

    private val jsMethod = jsMethod

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        JsMethod.getActivityFor(jsMethod).finish()
        (jsMethod.context as Activity).overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down)
    }

}
