/*
 * Finishes the web view screen on tap; the transition override runs right after finish() to set
 * its closing animation.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import com.alnorix.yixiang.R

class WebViewCloseListener(private val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
    }
}
