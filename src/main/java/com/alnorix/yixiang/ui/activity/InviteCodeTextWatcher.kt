/*
 * Shows the delete_phone_iv clear icon while the watched field has text and removes it when the
 * field is empty.
 */
package com.alnorix.yixiang.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.alnorix.yixiang.ResourceIds

class InviteCodeTextWatcher(private val activity: InviteCodeActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (s!!.isNotEmpty()) {
            activity.findViewById<ImageView>(ResourceIds.delete_phone_iv).visibility = View.VISIBLE
        } else {
            // GONE frees the icon's space, unlike the INVISIBLE used on the password screens, and
            // no form recheck follows.
            activity.findViewById<ImageView>(ResourceIds.delete_phone_iv).visibility = View.GONE
        }
    }
}
