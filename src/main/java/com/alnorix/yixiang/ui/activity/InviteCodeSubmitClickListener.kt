/*
 * Passes a tap on the submit view to the activity's submitInviteCode.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class InviteCodeSubmitClickListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.submitInviteCode()
    }
}
