/*
 * Empties the phone-number field when tapped; setText also fires the text watchers registered on
 * that field.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import android.widget.EditText
import com.alnorix.yixiang.ResourceIds

class ForgetPhoneClearListener(private val activity: ForgetPasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<EditText>(ResourceIds.phoneNumberEditT).setText("")
    }
}
