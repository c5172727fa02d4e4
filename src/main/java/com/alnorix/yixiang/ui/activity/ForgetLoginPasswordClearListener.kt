/*
 * Empties the loginPasswordEdit field when tapped, which also fires the text watchers attached to
 * that field.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import android.widget.EditText
import com.alnorix.yixiang.ResourceIds

class ForgetLoginPasswordClearListener(private val activity: ForgetPasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<EditText>(ResourceIds.loginPasswordEdit).setText("")
    }
}
