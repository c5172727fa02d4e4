package com.alnorix.yixiang.jsbridge

import c.e.b.f_2
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.gzsll.jsbridge.WVJBWebView

internal object LogoutHandler : WVJBWebView.c_2 {

    override fun a(data: Any, callback: WVJBWebView.d_2) {
        f_2.a("123dev=" + data)
        // Only the exact text "logout" acts; other values leave the callback unanswered.
        when (data.toString()) {
            "logout" ->
                AlibcLogin.getInstance().logout(LogoutCallback(callback))
        }
    }

}
