package com.alnorix.yixiang.ui.activity

import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView

class WebViewPhoneHandler(private val activity: WebViewActivity) : WVJBWebView.c_2 {
    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        try {
            // Bad JSON is caught and printed, skipping phoneTask; a missing phone key still runs
            // it with null.
            val jsonObject = JSON.parseObject(data.toString())
            activity.phoneNumber = jsonObject.getString("phone")
            activity.phoneTask()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
