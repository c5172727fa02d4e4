/*
 * Handles the page's share request. The message is parsed as JSON, and its title, desc, icon and
 * url go to ShareUtils.showShare with the JsMethod's activity and the bridge callback; a missing
 * key arrives there as null.
 */
package com.alnorix.yixiang.jsbridge

import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.thirdparty.ShareUtils
import com.orhanobut.logger.Logger

/**
 * js分享的桥梁
 */
internal class ShareActionHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {

    override fun handle(data: Any, callback: WVJBWebView.ResponseCallback) {
        Logger.d(data.toString())
        val json = JSON.parseObject(data.toString())
        jsMethod.activity.apply {
            ShareUtils.showShare(
                this,
                json.getString("title"),
                json.getString("desc"),
                json.getString("icon"),
                json.getString("url"),
                callback
            )
        }
    }
}
