/*
 * Click handler that opens the privacy policy page in WebViewActivity, passing the configured page
 * path plus an isPush=1 query and a style name as a JSON string under the "data" extra, then plays
 * a slide-in-from-right transition.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.alnorix.yixiang.R
import com.alnorix.yixiang.network.ApiService

class PrivacyPolicyClickListener(
    private val activity: LoginAndBindingActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val json = JSONObject()
        json["url"] = ApiService.config.policyPagePath + "?isPush=1"
        json["style"] = "style02"
        val data = json.toString()
        val loginIntent = Intent(activity, WebViewActivity::class.java)
        loginIntent.putExtra("data", data)
        // Started for result with request code 200, the same code the user agreement handler uses.
        activity.startActivityForResult(loginIntent, 200)
        if ("NO" == "YES") {
            activity.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up)
        } else {
            activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
        }
    }
}
