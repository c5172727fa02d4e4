/*
 * Marks a single-photo pick, keeps the page's callback on the activity for the reply, and opens
 * the photo dialog with data.
 */
package com.alnorix.yixiang.ui.activity

import com.gzsll.jsbridge.WVJBWebView

class WebViewBridgeHandler(private val activity: WebViewActivity) : WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        activity.pickOnePhoto = true
        activity.cbChooseImage = callback
        activity.showPhotoDialog(data!!)
    }
}
