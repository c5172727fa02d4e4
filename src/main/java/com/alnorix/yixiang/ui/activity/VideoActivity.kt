/*
 * Plays a video full screen with Jzvd. onCreate reads the url and, optionally, the poster img
 * extras under the companion keys, then starts playback. onPause releases all players, so none
 * keeps playing after the screen is left.
 */
package com.alnorix.yixiang.ui.activity

import android.os.Bundle
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.alnorix.yixiang.R

class VideoActivity : AppCompatActivity() {

    companion object {
        val urlKey = "url"
        val imgKey = "img"
    }

    private fun setFullScreen(fullScreen: Boolean) {
        val attr = window.attributes
        // OR sets the fullscreen bit and AND with its inverse clears it, so other window flags
        // keep their values.
        if (fullScreen) {
            attr.flags = attr.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        } else {
            attr.flags = attr.flags and (WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
        }
        window.attributes = attr
    }

    override fun onBackPressed() {
        // When Jzvd reports that it handled the press, the activity stays open.
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        setFullScreen(true)

        val backView = findViewById<RelativeLayout>(R.id.video_view_back)
        backView.setOnClickListener(VideoBackClickListener(this))

        val videoUrl = intent.getStringExtra(urlKey)
        // Without a url extra, the player is left unset and nothing plays.
        if (videoUrl != null) {
            val jzvd = findViewById<JzvdStd>(R.id.jz_video)
            jzvd.setUp(videoUrl,"")
            jzvd.startVideo()
            val videoImg = intent.getStringExtra(imgKey)
            if (videoImg != null) {
                Glide.with(this).load(videoImg).into(jzvd.posterImageView)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
