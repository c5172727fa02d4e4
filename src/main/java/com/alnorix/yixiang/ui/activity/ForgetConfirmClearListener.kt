/*
 * Empties the confirm-password field when tapped, which, as with any setText, fires the text
 * watchers attached to it.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import android.widget.EditText
import com.alnorix.yixiang.ResourceIds

class ForgetConfirmClearListener(private val activity: ForgetPasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<EditText>(ResourceIds.confirmPasswordEditT).setText("")
    }
}
