/*
 * Counts down on an activity's sendVerificationBtn, showing the seconds left on each tick. At the
 * end it marks the timer finished, re-enables sending and sets the retry text. The activity must
 * be both an Activity and a SendCodeScreen, so the timer can find the button and update its state.
 */
package com.alnorix.yixiang.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.widget.Button
import com.alnorix.yixiang.R

/** A screen whose sendVerificationBtn VerificationCountDownTimer counts down. */
interface SendCodeScreen {
    var isTimerFinish: Boolean
    fun setSendVerificationEnable(isEnabled: Boolean)
}

class VerificationCountDownTimer<A>(private val activity: A,  millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) where A : Activity, A : SendCodeScreen {
    override fun onFinish() {
        activity.isTimerFinish = true
        activity.setSendVerificationEnable(true)

        val btn = activity.findViewById<Button>(R.id.sendVerificationBtn)
        btn.text = "重新获取"
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 59,400 ms shows 59.
        val seconds = millisUntilFinished / 1000
        val btn = activity.findViewById<Button>(R.id.sendVerificationBtn)
        btn.text = "等待(" + seconds + ")"
    }
}
