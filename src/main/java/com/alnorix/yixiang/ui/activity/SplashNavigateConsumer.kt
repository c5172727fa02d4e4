/*
 * Moves from SplashActivity to MainActivity when a value arrives, whatever the value is. The
 * negative request code returns no result, and finish() drops the splash.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.R
import io.reactivex.functions.Consumer

class SplashNavigateConsumer(private val activity: SplashActivity) : Consumer<Long> {
    override fun accept(next: Long) {
        val mainIntent = Intent(activity, MainActivity::class.java)
        activity.startActivityForResult(mainIntent, -1)
        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
        activity.finish()
    }
}
