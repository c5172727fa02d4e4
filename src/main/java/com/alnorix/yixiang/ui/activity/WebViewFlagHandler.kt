/*
 * Bridge handler that only sets the activity's showShade to true, ignoring data and callback.
 */
package com.alnorix.yixiang.ui.activity

import com.gzsll.jsbridge.WVJBWebView

class WebViewFlagHandler(private val activity: WebViewActivity) : WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        activity.showShade = true
    }
}
