package com.alnorix.yixiang.ui.activity

import android.view.View

/**
 * Closes the player directly, skipping the Jzvd.backPress() check that onBackPressed makes.
 */
class VideoBackClickListener(private val activity: VideoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
