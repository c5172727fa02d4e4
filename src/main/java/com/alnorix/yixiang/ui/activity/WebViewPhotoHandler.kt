package com.alnorix.yixiang.ui.activity

import com.gzsll.jsbridge.WVJBWebView

class WebViewPhotoHandler(private val activity: WebViewActivity) : WVJBWebView.c_2 {
    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // Clears the single-pick flag and stores the callback in cbUploadMore instead.
        activity.pickOnePhoto = false
        activity.cbUploadMore = callback
        activity.takePhoto.a(5)
    }
}
