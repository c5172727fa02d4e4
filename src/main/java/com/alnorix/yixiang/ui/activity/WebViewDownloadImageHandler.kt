package com.alnorix.yixiang.ui.activity

import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.ImageUtils

class WebViewDownloadImageHandler(private val activity: WebViewActivity) : WVJBWebView.c_2 {
    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // Data must stringify to a JSON array; the callback is never called.
        val uris = JSON.parseArray(data.toString())
        ImageUtils.downloadSaveToGallery(activity, uris)
    }
}
