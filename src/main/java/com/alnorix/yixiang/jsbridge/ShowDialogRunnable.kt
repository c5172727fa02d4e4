/*
 * A Runnable that shows a MaterialDialog on the activity window's context, with the prompt title,
 * the circle_friends message and an agree button with an empty click action. It then passes
 * "onComplete" to the callback.
 */
package com.alnorix.yixiang.jsbridge

import com.afollestad.materialdialogs.MaterialDialog
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R

internal class ShowDialogRunnable(
    private val jsMethod: JsMethod,
    private val callback: WVJBWebView.ResponseCallback?
) : Runnable {
    override fun run() {
        val dialog = MaterialDialog(jsMethod.activity.window.context)
        dialog.title(text = dialog.context.getString(R.string.prompt))
        dialog.message(text = dialog.context.getString(R.string.circle_friends))
        dialog.positiveButton(R.string.agree, click = { })
        dialog.show()
        // This runs right after show returns, not when the button is pressed.
        callback?.a("onComplete")
    }

}
