/*
 * Forwards a tap on its view to LoginActivity.handleBackNavigation.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class LoginBackClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.handleBackNavigation()
    }
}
