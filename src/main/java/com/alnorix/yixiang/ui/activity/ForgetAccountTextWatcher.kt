/*
 * Keeps the account field's clear icon and the send-code button in step with the account text,
 * then has the activity recheck the whole form after every edit.
 */
package com.alnorix.yixiang.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.alnorix.yixiang.ResourceIds

class ForgetAccountTextWatcher(private val activity: ForgetPasswordActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Both turn on only when there is text and the activity's isTimerFinish is true, so a
        // running countdown keeps the button off even with an account typed.
        if (s!!.isNotEmpty() && activity.isTimerFinish) {
            activity.findViewById<ImageView>(ResourceIds.clearAccountImage).visibility = View.VISIBLE
            activity.setSendVerificationEnable(true)
        } else {
            activity.findViewById<ImageView>(ResourceIds.clearAccountImage).visibility = View.INVISIBLE
            activity.setSendVerificationEnable(false)
        }

        activity.onInputChanged()
    }
}
