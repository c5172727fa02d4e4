/*
 * Forwards a click to BindingPhoneActivity.onBindClick, with no checks of its own.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class BindingPhoneSubmitClickListener(private val activity: BindingPhoneActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBindClick()
    }
}
