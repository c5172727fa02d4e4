/*
 * Handles the send-code reply: the body is read once as text, logged and parsed as JSON, and only
 * errno 0 starts the countdown; any other reply shows errmsg when present.
 */
package com.alnorix.yixiang.ui.activity

import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

class SendCodeResponseConsumer(
    private val activity: LoginAndBindingActivity
) : Consumer<ResponseBody> {
    override fun accept(responseBody: ResponseBody) {
        val string = responseBody.string()
        Logger.d(string)
        val json = JSON.parseObject(string)
        val errno = json.getInteger("errno")
        val errmsg = json.getString("errmsg")
        // A reply missing both fields does nothing visible, leaving the send view enabled.
        if (errno != null && errno == 0) {
            activity.startCountdown()
        } else if (errmsg != null) {
            Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show()
        }
    }
}
