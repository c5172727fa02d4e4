/*
 * Makes a dialog's message HTML whose links open pages in WebViewActivity. configure() takes the
 * message settings. Its link callback receives the text of the tapped link. Each of the two texts
 * it matches starts WebViewActivity for result with request code 200, passing a JSON string that
 * holds the page url and a style. Any other link text is only logged.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import com.afollestad.materialdialogs.message.DialogMessageSettings
import com.alibaba.fastjson.JSONObject
import com.alnorix.yixiang.R
import com.alnorix.yixiang.network.ApiService
import com.orhanobut.logger.Logger

class AgreementDialogConfigurer(private val activity: SplashActivity) {

    fun configure(settings: DialogMessageSettings) {
        settings.html()
        // Opens the tapped agreement link in a WebViewActivity
        val linkCallback: ((String) -> Unit) = fun(text: String) {
            Logger.d(text)
            when (text) {
                "用户协议" -> {
                    val areg = JSONObject()
                    // The query is appended to the configured path as is, so agreePagePath must
                    // carry no query of its own, or the URL gets a second '?'.
                    areg.put("url", ApiService.config.agreePagePath + "?isPush=1")
                    areg.put("style","style02")
                    val str = areg.toString()
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("data",str)
                    activity.startActivityForResult(intent, 200)
                    if ("NO" == "YES") {
                        activity.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up)
                    } else {
                        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
                    }
                }
                "隐私政策" -> {
                    val areg = JSONObject()
                    areg.put("url", ApiService.config.policyPagePath + "?isPush=1")
                    areg.put("style","style02")
                    val str = areg.toString()
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("data",str)
                    activity.startActivityForResult(intent, 200)
                    if ("NO" == "YES") {
                        activity.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up)
                    } else {
                        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
                    }
                }
            }
        }
        settings.html(linkCallback)
        settings.lineSpacing(1.4f)
    }
}
