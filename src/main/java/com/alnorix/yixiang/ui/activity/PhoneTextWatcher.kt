/*
 * Keeps the clear icon shown only while the phone field has text, then lets the activity refresh
 * the login button after every edit.
 */
package com.alnorix.yixiang.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.alnorix.yixiang.R

class PhoneTextWatcher(private val activity: LoginAndBindingActivity) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        // A null editable is treated as an error and throws before any view changes.
        if(editable == null) {
            throw NullPointerException()
        }

        if (editable.isNotEmpty()) {
            activity.findViewById<ImageView>(R.id.delete_phone_iv).visibility = View.VISIBLE
        } else {
            activity.findViewById<ImageView>(R.id.delete_phone_iv).visibility = View.GONE
        }

        activity.updateLoginButtonState()
    }
}
