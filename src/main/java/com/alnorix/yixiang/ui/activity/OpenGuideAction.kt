/*
 * Replaces SplashActivity with GuideActivity, finishing the splash so it does not stay on the back
 * stack.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog

class OpenGuideAction(private val activity: SplashActivity) {

    fun navigateToGuide(dialog: MaterialDialog) {
        activity.startActivity(Intent(activity, GuideActivity::class.java))
        activity.finish()
    }
}
