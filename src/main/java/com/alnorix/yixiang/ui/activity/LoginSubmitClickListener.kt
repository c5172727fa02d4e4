/*
 * Forwards every click to the activity's submitLogin and ignores the clicked view.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class LoginSubmitClickListener(
    private val activity: LoginAndBindingActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.submitLogin()
    }
}
