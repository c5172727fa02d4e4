package com.alnorix.yixiang.jsbridge

import android.content.Intent
import c.e.a.g_2
import c.e.b.f_2
import com.gzsll.jsbridge.WVJBWebView
import com.tencent.smtt.sdk.CookieManager
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.utils.refreshBottomNavigationView

internal class LogoutHandler2(private val jsMethod: JsMethod) : WVJBWebView.c_2 {
    override fun a(o: Any?, callback: WVJBWebView.d_2?) {
        f_2.a("appLogout")
        g_2.a("uid")
        g_2.a("skey")
        g_2.a("invitecode")
        val cookieManager = CookieManager.getInstance()
        // Cookies stay accepted so a later login can store new ones.
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie() // 移除
        cookieManager.removeAllCookie()
        // The current activity is finished first, then still used to start LoginActivity with
        // isFromBottomBar set.
        jsMethod.getActivity().finish()
        val activity = jsMethod.getActivity()
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("isFromBottomBar", true)
        activity.startActivityForResult(intent, 100)
        activity.overridePendingTransition(
            R.anim.activity_enter_from_right,
            R.anim.activity_exit_to_left
        )
        refreshBottomNavigationView()
    }
}
