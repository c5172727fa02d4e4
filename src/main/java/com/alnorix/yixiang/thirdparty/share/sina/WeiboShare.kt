package com.alnorix.yixiang.thirdparty.share.sina

import android.content.Context

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo

/**
 * Shares a web page to Sina Weibo through ShareSDK. Weibo takes no title; the link goes into the
 * text.
 */
class WeiboShare {

    fun shareWebPage(context: Context, text: String?, imageUrl: String, url: String) {
        val sp = Platform.ShareParams()
        sp.setText((text ?: "") + url)
        sp.setImageUrl(imageUrl)
        sp.setUrl(url)
        val platform = ShareSDK.getPlatform(SinaWeibo.NAME)
        platform.share(sp)
    }
}
