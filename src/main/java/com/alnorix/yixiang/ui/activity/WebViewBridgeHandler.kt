package com.alnorix.yixiang.ui.activity

import com.gzsll.jsbridge.WVJBWebView

class WebViewBridgeHandler(private val activity: WebViewActivity) : WVJBWebView.c_2 {
    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // Flags a single-photo pick and stores the callback before the dialog opens.
        activity.pickOnePhoto = true
        activity.cbChooseImage = callback
        activity.showPhotoDialog(data!!)
    }
}
