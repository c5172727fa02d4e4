/*
 * Logs the fragment-host flag with the page's data, then starts MainActivity from JsMethod's
 * context with that data's text in the "switchData" extra. The callback is never answered.
 */
package com.alnorix.yixiang.jsbridge

import android.content.Intent
import com.orhanobut.logger.Logger
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.MainActivity

internal class SwitchTabHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {

    override fun handle(data: Any, callback: WVJBWebView.ResponseCallback) {
        Logger.d("${jsMethod.isFragmentHost}$data")
        val intent = Intent(jsMethod.context, MainActivity::class.java)
        intent.putExtra("switchData", data.toString())
        jsMethod.context.startActivity(intent)
    }

}
