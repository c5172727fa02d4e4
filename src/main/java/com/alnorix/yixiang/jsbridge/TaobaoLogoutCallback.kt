/*
 * Passes "onSuccess" to the held bridge callback when logout succeeds; a failure leaves that
 * callback untouched.
 */
package com.alnorix.yixiang.jsbridge

import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.gzsll.jsbridge.WVJBWebView

class TaobaoLogoutCallback(private val callback: WVJBWebView.ResponseCallback) : AlibcLoginCallback {
    override fun onSuccess(code: Int, first: String?, second: String?) {
        callback.a("onSuccess")
    }

    override fun onFailure(code: Int, message: String?) {

    }

}
