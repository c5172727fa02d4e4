/*
 * Forwards a click on the attached view to the activity's validateAndSendCode.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class ContinueClickListener(private val activity: LoginAndBindingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.validateAndSendCode()
    }
}
