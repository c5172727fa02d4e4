/*
 * Toggles the password clear icon with the password field's content and then has the activity
 * recheck the form after every edit.
 */
package com.alnorix.yixiang.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.alnorix.yixiang.ResourceIds

class ForgetPasswordTextWatcher(private val activity: ForgetPasswordActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Empty text hides the icon but keeps its space (INVISIBLE); s!! throws if null is passed.
        if (s!!.isNotEmpty()) {
            activity.findViewById<ImageView>(ResourceIds.clearPasswordImage).visibility = View.VISIBLE
        } else {
            activity.findViewById<ImageView>(ResourceIds.clearPasswordImage).visibility = View.INVISIBLE
        }
        activity.onInputChanged()
    }
}
