/*
 * Handles a logout request from the web page. It deletes the stored uid, skey and invitecode from
 * Hawk and clears all web view cookies. It then finishes the hosting activity, opens LoginActivity
 * with the isFromBottomBar extra and a right-to-left slide, and refreshes the bottom navigation
 * view. The incoming data and callback are not used.
 */
package com.alnorix.yixiang.jsbridge

import android.content.Intent
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.gzsll.jsbridge.WVJBWebView
import com.tencent.smtt.sdk.CookieManager
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.utils.refreshBottomNavigationView

internal class AppLogoutHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {
    override fun handle(o: Any?, callback: WVJBWebView.ResponseCallback?) {
        Logger.d("appLogout")
        Hawk.delete("uid")
        Hawk.delete("skey")
        Hawk.delete("invitecode")
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie() // 移除
        cookieManager.removeAllCookie()
        jsMethod.activity.finish()
        val activity = jsMethod.activity
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("isFromBottomBar", true)
        // Request code 100 is the code the activity gets back in onActivityResult when the login
        // screen returns.
        activity.startActivityForResult(intent, 100)
        activity.overridePendingTransition(
            R.anim.activity_enter_from_right,
            R.anim.activity_exit_to_left
        )
        refreshBottomNavigationView()
    }
}
