package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.DataCleanManager

internal class CacheSizeHandler(
    jsMethod: JsMethod
) : WVJBWebView.c_2 {

    private val jsMethod: JsMethod = jsMethod

    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // Replies synchronously with the size from DataCleanManager; a callback must be supplied.
        callback!!.a(DataCleanManager.getTotalCacheSize(jsMethod.context))
    }
}
