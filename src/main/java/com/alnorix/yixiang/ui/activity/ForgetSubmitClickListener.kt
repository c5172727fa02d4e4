/*
 * Passes a tap on the submit view to the activity's onSubmitClick.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class ForgetSubmitClickListener(private val activity: ForgetPasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onSubmitClick()
    }
}
