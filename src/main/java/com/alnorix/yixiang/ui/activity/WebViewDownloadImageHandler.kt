/*
 * Parses the bridge data as a JSON array and hands it to ImageUtils to download into the gallery;
 * the callback is never answered.
 */
package com.alnorix.yixiang.ui.activity

import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.ImageUtils

class WebViewDownloadImageHandler(private val activity: WebViewActivity) : WVJBWebView.Handler {
    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        val uris = JSON.parseArray(data.toString())
        ImageUtils.downloadSaveToGallery(activity, uris)
    }
}
