/*
 * Opens LoginAndBindingActivity with no extras and sets a right-to-left slide, which must be set
 * right after startActivity to apply to this launch.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import android.view.View
import com.alnorix.yixiang.R

class StartBindingClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.startActivity(
            Intent(activity, LoginAndBindingActivity::class.java)
        )
        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
    }
}
