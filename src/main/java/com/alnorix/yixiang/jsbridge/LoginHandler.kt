/*
 * Responds to a login request from the web page. It calls JsMethod's logout, then starts
 * LoginActivity for a result with a slide-in animation. The login screen is skipped when the top
 * activity is already LoginActivity or LoginAndBindingActivity.
 */
package com.alnorix.yixiang.jsbridge

import android.content.Intent
import com.orhanobut.logger.Logger
import com.blankj.utilcode.util.ActivityUtils
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.ui.activity.LoginAndBindingActivity

internal class LoginHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {
    override fun handle(o: Any?, callback: WVJBWebView.ResponseCallback?) {
        Logger.d("appLogin被调用了$o")
        // Logout is called whether or not a login screen is started afterward.
        jsMethod.logout()
        // When the top activity is either login activity, a second login screen is not started.
        if (ActivityUtils.getTopActivity().javaClass.name ==
            LoginActivity::class.java.name ||
            ActivityUtils.getTopActivity().javaClass.name ==
            LoginAndBindingActivity::class.java.name
        ) {
            Logger.d("顶部是LoginActivity，不需要再次执行")
        } else {
            val activity = jsMethod.activity
            val intent = Intent(activity, LoginActivity::class.java)
            // The result returns to this activity's onActivityResult under
            // LoginActivity.ACTIVITY_REQUEST_CODE.
            activity.startActivityForResult(intent, LoginActivity.ACTIVITY_REQUEST_CODE)
            activity.overridePendingTransition(
                R.anim.activity_enter_from_right,
                R.anim.activity_exit_to_left
            )
        }
    }
}
