/*
 * Handles the page's appPlayMedia call by parsing its JSON payload and opening a native screen:
 * VideoActivity when the payload has a url field, otherwise ViewPagerActivity.
 */
package com.alnorix.yixiang.jsbridge

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.ui.activity.VideoActivity
import com.alnorix.yixiang.ui.activity.ViewPagerActivity
import com.orhanobut.logger.Logger

class AppPlayMediaHandler(val outer: JsMethod) : WVJBWebView.Handler{

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        Logger.d(data!!.toString())
        val jsonObject = JSON.parseObject(data.toString())
        // Only the url key picks the branch. The extras are read under VideoActivity's own key
        // constants, both activities start as a new task from outer's activity, and the JS
        // callback is not answered.
        if (jsonObject.getString("url") != null) {
            val intent = Intent(outer.activity, VideoActivity::class.java)
            intent.putExtra(VideoActivity.imgKey, jsonObject.getString(VideoActivity.imgKey))
            intent.putExtra(VideoActivity.urlKey, jsonObject.getString(VideoActivity.urlKey))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            outer.activity.startActivity(intent)
        } else {
            val intent = Intent(outer.activity, ViewPagerActivity::class.java)
            // The whole raw payload string is passed on, so ViewPagerActivity does its own
            // parsing.
            intent.putExtra("data", data.toString())
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            outer.activity.startActivity(intent)
        }

    }
}
