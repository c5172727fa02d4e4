package com.alnorix.yixiang.jsbridge

import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.thirdparty.ShareUtils
import c.e.b.f_2

/**
 * js分享的桥梁
 */
internal class JsShareHandler(private val jsMethod: JsMethod) : WVJBWebView.c_2 {

    override fun a(data: Any, callback: WVJBWebView.d_2) {
        f_2.a(data.toString())
        val json = JSON.parseObject(data.toString())
        jsMethod.activity.apply {
            // Any missing field arrives as null. The callback is passed on, so the JS reply comes
            // from ShareUtils.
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
