package com.alnorix.yixiang.jsbridge

import com.blankj.utilcode.util.AppUtils
import com.gzsll.jsbridge.WVJBWebView

internal object AppVersionHandler : WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        // Answers immediately with the app version name; a callback must be supplied.
        callback!!.a(AppUtils.getAppVersionName())
    }
}
