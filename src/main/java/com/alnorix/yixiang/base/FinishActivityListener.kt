/*
 * On click, finishes the given activity and plays a left-enter, right-exit animation instead of
 * the default transition.
 */
package com.alnorix.yixiang.base

import android.view.View
import com.alnorix.yixiang.R

internal class FinishActivityListener(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
        activity.overridePendingTransition(
            R.anim.activity_enter_from_left,
            R.anim.activity_exit_to_right
        )
    }

}
