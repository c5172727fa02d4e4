/*
 * Starts an AlibcLogin logout only when the data's text is exactly "logout", wrapping the callback
 * in TaobaoLogoutCallback; any other value is only logged.
 */
package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.gzsll.jsbridge.WVJBWebView

internal object TaobaoLogoutHandler : WVJBWebView.Handler {

    override fun handle(data: Any, callback: WVJBWebView.ResponseCallback) {
        Logger.d("123dev=" + data)
        when (data.toString()) {
            "logout" ->
                AlibcLogin.getInstance().logout(TaobaoLogoutCallback(callback))
        }
    }

}
