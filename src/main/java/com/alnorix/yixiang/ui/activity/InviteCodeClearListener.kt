/*
 * Empties the invite-code activity's phone_et field when tapped, which also fires its text
 * watchers.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import android.widget.EditText
import com.alnorix.yixiang.ResourceIds

class InviteCodeClearListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<EditText>(ResourceIds.phone_et).setText("")
    }
}
