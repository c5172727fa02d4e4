/*
 * Closes the invite-code screen through finishL2R when the back view is tapped.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import com.alnorix.yixiang.utils.finishL2R

class InviteCodeBackClickListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        finishL2R(activity)
    }
}
