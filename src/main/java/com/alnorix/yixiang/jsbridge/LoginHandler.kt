package com.alnorix.yixiang.jsbridge

import android.content.Intent
import c.e.b.f_2
import com.blankj.utilcode.util.a_2
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.ui.activity.LoginAndBindingActivity

internal class LoginHandler(private val jsMethod: JsMethod) : WVJBWebView.c_2 {
    override fun a(o: Any?, callback: WVJBWebView.d_2?) {
        f_2.a("appLogin被调用了$o")
        // Logout runs first, even when no login screen ends up being opened.
        jsMethod.logout()
        // When a_2.a() is either login activity, a second login screen is not started.
        if (a_2.a().javaClass.name ==
            LoginActivity::class.java.name ||
            a_2.a().javaClass.name ==
            LoginAndBindingActivity::class.java.name
        ) {
            f_2.a("顶部是LoginActivity，不需要再次执行")
        } else {
            val activity = jsMethod.getActivity()
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivityForResult(intent, 101)
            activity.overridePendingTransition(
                R.anim.activity_enter_from_right,
                R.anim.activity_exit_to_left
            )
        }
    }
}
