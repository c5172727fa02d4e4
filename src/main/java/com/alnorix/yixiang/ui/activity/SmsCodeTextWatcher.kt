/*
 * Asks the activity to refresh its login button state after every text change; the two earlier
 * callbacks do nothing.
 */
package com.alnorix.yixiang.ui.activity

import android.text.Editable
import android.text.TextWatcher

class SmsCodeTextWatcher(private val activity: LoginAndBindingActivity) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        activity.updateLoginButtonState()
    }
}
