/*
 * Leaves the guide for MainActivity with a right-to-left slide, after storing isFirst as false in
 * Hawk.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import android.view.View
import com.orhanobut.hawk.Hawk
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.R

class GuideStartClickListener(private val page: GuideActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        Hawk.put("isFirst", false)
        // A negative request code makes startActivityForResult act like startActivity, so no
        // result comes back.
        page.startActivityForResult(Intent(page, MainActivity::class.java), -1)
        page.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
        page.finish()
    }
}
