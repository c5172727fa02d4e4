/*
 * Closes the password-reset screen through finishL2R when the back view is tapped.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import com.alnorix.yixiang.utils.finishL2R

class ForgetBackClickListener(private val activity: ForgetPasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        finishL2R(activity)
    }
}
