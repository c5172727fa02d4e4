/*
 * Handles the page's trustLogin call by dispatching on the payload's channel field. wechat starts
 * authorize with the given account, taobao clears any current Baichuan login and shows a new one
 * whose result goes to AuthLoginCallback, and any other channel is ignored.
 */
package com.alnorix.yixiang.jsbridge

import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.thirdparty.authorize
import com.orhanobut.logger.Logger

class AuthMessageHandler(val jsMethod:JsMethod): WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        Logger.d(data)
        // Null data or unparsable JSON lands in the catch and is only logged. The JS callback is
        // not answered on any path.
        try {
            val jsonObject = JSON.parseObject(data!!.toString())
            when (jsonObject.getString("channel")) {
                "wechat" -> {
                    authorize(jsMethod.context, jsonObject.getString("account"))
                }
                "taobao" -> {
                    val instance = AlibcLogin.getInstance()
                    Logger.d("未授权淘宝-需要授权")

                    // Logging out first means the login shown next starts without the previous
                    // session.
                    if (instance.isLogin) {

                        instance.logout(EmptyLoginCallback())
                    }
                    instance.showLogin(AuthLoginCallback(this,instance))
                }
                else -> {}
            }

        } catch (e: Exception) {
            Logger.d(e.message)
            e.printStackTrace()
        }
    }
}
