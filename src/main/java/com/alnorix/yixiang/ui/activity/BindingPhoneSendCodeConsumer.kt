/*
 * Handles the reply to a verification code request. On a literal "success" result it disables
 * sending and starts the activity's countdown. The server's data text is shown as a toast in every
 * case.
 */
package com.alnorix.yixiang.ui.activity

import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

class BindingPhoneSendCodeConsumer(private val activity: BindingPhoneActivity) : Consumer<ResponseBody> {
    override fun accept(t: ResponseBody) {
        val resp = t.string()
        Logger.d(resp)

        val data = JSON.parseObject(resp)
        val result = data.getString("result")
        val message = data.getString("data")

        if (result == "success") {
            activity.setSendVerificationEnable(false)
            activity.startCountdown()
        }

        val toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
        toast.show()

    }
}
