/*
 * Every public method fills a ShareParams and routes it through share() to the WeChat friends
 * platform. There are three image variants: from a URL with a listener, from a bitmap without a
 * listener, and from a nullable bitmap with a listener.
 */
package com.alnorix.yixiang.thirdparty.share.wechat.friends

import android.content.Context
import android.graphics.Bitmap

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

/**
 * Shares to a WeChat friend chat through ShareSDK.
 */
class WechatShare(context: Context) {

    fun shareImageSingle(imageUrl: String, listener: PlatformActionListener?) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImageUrl(imageUrl)
        share(sp, listener)
    }

    /**
     * Text comes before title here, the reverse of QQShare.shareWebPager, so callers can easily
     * swap them.
     */
    fun shareWebpager(context: Context, text: String?, title: String?, imageUrl: String, url: String) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_WEBPAGE)
        sp.setTitle(title)
        sp.setText(text)
        sp.setImageUrl(imageUrl)
        sp.setUrl(url)
        // No listener is passed, so share results do not reach the caller.
        share(sp, null)
    }

    /**
     * Shares the bitmap itself; imageUrl is not used.
     */
    fun shareImage(imageUrl: String, bitmap: Bitmap) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImageData(bitmap)
        share(sp, null)
    }

    fun shareImageBitmap(bitmap: Bitmap?, listener: PlatformActionListener?) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_IMAGE)
        // The bitmap may be null here, unlike in shareImage.
        sp.setImageData(bitmap)
        share(sp, listener)
    }

    private fun share(sp: Platform.ShareParams, listener: PlatformActionListener?) {
        val platform = ShareSDK.getPlatform(Wechat.NAME)
        // The listener is attached before share() starts.
        platform.setPlatformActionListener(listener)
        platform.share(sp)
    }
}
