/*
 * On click, starts the host activity's login check for the goods ID, then dismisses its dialog.
 */
package com.alnorix.yixiang.base

import android.view.View

internal class CheckLoginClickListener(private val activity: BaseActivity, val goodsId: String) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.checkAppLogin(goodsId)
        activity.mDialog!!.dismiss()
    }

}
