/*
 * Countdown for the send-code view: each tick rewrites its label with whole seconds left, and on
 * finish the view is re-enabled and relabelled so another code can be requested.
 */
package com.alnorix.yixiang.ui.activity

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.widget.TextView
import com.alnorix.yixiang.ResourceIds

class CodeCountdownTimer(
    private val activity: LoginAndBindingActivity,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        activity.setSendVerificationEnable(true)
        activity.findViewById<TextView>(ResourceIds.send_code_tv).text = "重新获取"
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, e.g. 45_900 ms left shows 45.
        activity.findViewById<TextView>(ResourceIds.send_code_tv).text =
            "等待(${millisUntilFinished / 1000})"
    }
}
