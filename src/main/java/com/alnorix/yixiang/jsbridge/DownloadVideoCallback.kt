package com.alnorix.yixiang.jsbridge

import android.content.Context
import c.e.b.f_2
import com.afollestad.materialdialogs.MaterialDialog
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.utils.DownloadVideo
import org.jetbrains.anko.runOnUiThread

class DownloadVideoCallback(private val jsMethod: JsMethod) : DownloadVideo.CallBack {
    override fun callBack(context: Context, info: String, callback: WVJBWebView.d_2) {
        f_2.a("MainApp", "current info $info")
        f_2.a(context)
        // Dialog creation is posted to the UI thread.
        context.runOnUiThread {
            val dialog = MaterialDialog(jsMethod.getActivity().window.context)
            dialog.title(text = context.getString(R.string.prompt))
            dialog.message(text = context.getString(R.string.circle_friends_video))
            dialog.positiveButton(R.string.agree)
            // JS gets onComplete before the dialog is shown, not when the user taps agree.
            callback.a("onComplete")
            dialog.show()
        }
    }
}
