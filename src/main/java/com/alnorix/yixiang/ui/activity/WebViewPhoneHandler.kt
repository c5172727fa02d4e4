/*
 * Copies phone from the bridge data's JSON into the activity's phoneNumber and runs phoneTask; a
 * parse failure, or any exception from phoneTask, only prints a stack trace.
 */
package com.alnorix.yixiang.ui.activity

import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView

class WebViewPhoneHandler(private val activity: WebViewActivity) : WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        try {
            val jsonObject = JSON.parseObject(data.toString())
            activity.phoneNumber = jsonObject.getString("phone")
            activity.phoneTask()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
