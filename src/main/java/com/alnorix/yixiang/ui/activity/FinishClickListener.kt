/*
 * Closes the login-and-binding screen through finishL2R when the attached view is clicked.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import com.alnorix.yixiang.utils.finishL2R

class FinishClickListener(private val activity: LoginAndBindingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        finishL2R(activity)
    }

}
