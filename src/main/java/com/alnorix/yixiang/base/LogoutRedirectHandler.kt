/*
 * Turns a web page's bridge call into a LoginActivity launch with request code 100, picking the
 * path by message and page. A "logoutsuccess" message starts it from the host activity with a
 * slide transition, then refreshes the bottom navigation and MineFragment; a call made while on
 * the configured my-page path starts it from the fragment with "isMine" set; any other call starts
 * it plainly. The callback is never answered.
 */
package com.alnorix.yixiang.base

import android.content.Intent
import com.orhanobut.logger.Logger
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.R
import com.alnorix.yixiang.cart.MineFragment
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.utils.refreshBottomNavigationView

internal class LogoutRedirectHandler(private val fragment: WebViewFragment) : WVJBWebView.Handler {

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback) {
        Logger.d("load")
        Logger.d(data)
        if (data != null && data == "logoutsuccess") {
            fragment.activity!!.let {
                val intent = Intent(it, LoginActivity::class.java)
                intent.putExtra("isMine", true)
                it.startActivityForResult(intent, 100)
                it.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
                refreshBottomNavigationView()
                MineFragment.setRefreshing(true)
            }
        } else if (fragment.currentUrl == ApiService.config.myPagePath) {
            fragment.activity!!.let {
                val intent = Intent(it, LoginActivity::class.java)
                intent.putExtra("isMine", true)
                // Started from the fragment, not the activity, so the result for code 100 reaches
                // the fragment's onActivityResult.
                fragment.startActivityForResult(intent, 100)
            }
        } else {
            fragment.startActivityForResult(Intent(fragment.activity!!, LoginActivity::class.java), 100)
        }
    }
}
