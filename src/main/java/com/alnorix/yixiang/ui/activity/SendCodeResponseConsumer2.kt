package com.alnorix.yixiang.ui.activity

import android.widget.Toast
import com.alibaba.fastjson.JSON

class SendCodeResponseConsumer2(private val activity: BindingPhoneActivity) : d.a.d.d_2<h.S> {
    override fun accept(t: h.S) {
        val resp = t.f()
        c.e.b.f_2.a(resp)

        val data = JSON.parseObject(resp)
        val result = data.getString("result")
        val message = data.getString("data")

        // Sending is disabled and the countdown started only on success, while the toast below
        // shows the server's message either way.
        if (result == "success") {
            activity.setSendVerificationEnable(false)
            activity.startCountdown()
        }

        val toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
        toast.show()

    }
}
