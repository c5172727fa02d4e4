/*
 * Closes ViewPagerActivity when the view it is set on is clicked.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View

class ViewPagerBackClickListener(private val activity: ViewPagerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
