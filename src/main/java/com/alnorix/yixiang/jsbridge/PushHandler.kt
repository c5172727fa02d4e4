/*
 * Handles the page's request to open a URL. The message data is parsed as JSON. A url containing
 * "taobao.com" goes to JsMethod.openTaobaoUrl together with the message's pid. Any other url opens
 * WebViewActivity for a result with request code 200.
 */
package com.alnorix.yixiang.jsbridge

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.orhanobut.logger.Logger

/**
 * js打开网页的桥梁
 */
internal class PushHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {

    override fun handle(data: Any, callback: WVJBWebView.ResponseCallback) {
        Logger.d(data.toString())
        val json = JSON.parseObject(data.toString())
        json.getString("url").apply {
            if (this.contains("taobao.com")) {
                jsMethod.openTaobaoUrl(this, json.getString("pid"))
            } else {
                jsMethod.activity.apply {
                    val intent = Intent(this, WebViewActivity::class.java).apply {
                        // The whole message is forwarded, not just its url, because
                        // WebViewActivity reads url and style from this same JSON string under
                        // "data".
                        putExtra("data", data.toString())
                    }
                    startActivityForResult(
                        intent,
                        200
                    )
                    if ("NO" == "YES") {
                        overridePendingTransition(
                            R.anim.activity_enter_from_down,
                            R.anim.activity_exit_to_up
                        )
                    } else {
                        overridePendingTransition(
                            R.anim.activity_enter_from_right,
                            R.anim.activity_exit_to_left
                        )
                    }
                }
            }
        }
    }
}
