/*
 * Passes a tap on the send-code view to the activity's onSendCodeClick.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class ForgetSendCodeClickListener(private val activity: ForgetPasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onSendCodeClick()
    }
}
