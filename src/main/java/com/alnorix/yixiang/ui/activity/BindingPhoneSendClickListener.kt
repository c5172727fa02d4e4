/*
 * Forwards a click to BindingPhoneActivity.onSendCodeClick, with no checks of its own.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class BindingPhoneSendClickListener(private val activity: BindingPhoneActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onSendCodeClick()
    }
}
