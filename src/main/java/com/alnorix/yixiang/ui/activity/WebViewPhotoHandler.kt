/*
 * Marks a multi-photo pick, keeps the page's callback as cbUploadMore, and opens a gallery pick of
 * up to five images.
 */
package com.alnorix.yixiang.ui.activity

import com.gzsll.jsbridge.WVJBWebView

class WebViewPhotoHandler(private val activity: WebViewActivity) : WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        activity.pickOnePhoto = false
        activity.cbUploadMore = callback
        activity.getTakePhoto().onPickMultiple(5)
    }
}
