/*
 * Click handler that empties the phone number field of the LoginAndBindingActivity it was built
 * with.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import android.widget.EditText
import com.alnorix.yixiang.ResourceIds

class ClearPhoneClickListener(
    private val activity: LoginAndBindingActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<EditText>(ResourceIds.phone_et).setText("")
    }

}
