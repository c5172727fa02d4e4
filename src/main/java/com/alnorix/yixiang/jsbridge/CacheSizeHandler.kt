/*
 * Answers the page with the total cache size that DataCleanManager computes for jsMethod's
 * context. A callback must be supplied.
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.utils.DataCleanManager

internal class CacheSizeHandler(
    jsMethod: JsMethod
) : WVJBWebView.Handler {

    private val jsMethod: JsMethod = jsMethod

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        callback!!.a(DataCleanManager.getTotalCacheSize(jsMethod.context))
    }
}
