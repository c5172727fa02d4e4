/*
 * Handles a click on BindingPhoneActivity by closing it through finishL2R.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import com.alnorix.yixiang.utils.finishL2R

class BindingPhoneBackClickListener(private val activity: BindingPhoneActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        finishL2R(activity)
    }
}
