/*
 * Handles DownloadVideo's completion callback by showing a prompt dialog on the UI thread, built
 * on the JsMethod activity's window, with the circle-friends video message and an agree button.
 * The info string is only logged, and the bridge callback is invoked before the dialog is shown.
 */
package com.alnorix.yixiang.jsbridge

import android.content.Context
import com.orhanobut.logger.Logger
import com.afollestad.materialdialogs.MaterialDialog
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.utils.DownloadVideo
import org.jetbrains.anko.runOnUiThread

class JsHelper(private val jsMethod: JsMethod) : DownloadVideo.CallBack {
    override fun callBack(context: Context, info: String, callback: WVJBWebView.ResponseCallback) {
        Logger.d("MainApp", "current info $info")
        Logger.d(context)
        context.runOnUiThread {
            val dialog = MaterialDialog(jsMethod.activity.window.context)
            dialog.title(text = context.getString(R.string.prompt))
            dialog.message(text = context.getString(R.string.circle_friends_video))
            dialog.positiveButton(R.string.agree)
            callback.a("onComplete")
            dialog.show()
        }
    }
}
