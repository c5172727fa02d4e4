/*
 * Each public method fills a ShareParams with one share type and hands it to share(), which gets
 * the QQ platform from ShareSDK, attaches the listener and starts the share.
 */
package com.alnorix.yixiang.thirdparty.share.qq

import android.content.Context
import android.graphics.Bitmap

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ

/**
 * Shares to QQ friends through ShareSDK.
 */
class QQShare {

    fun shareImage(imageUrl: String, listener: PlatformActionListener?) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImageUrl(imageUrl)
        share(sp, listener)
    }

    /**
     * The same url is used as both the title link and the page link. No listener is passed, so the
     * caller gets no result.
     */
    fun shareWebPager(context: Context, title: String?, text: String?, imageUrl: String, url: String) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_WEBPAGE)
        sp.setTitle(title)
        sp.setTitleUrl(url)
        sp.setText(text)
        sp.setImageUrl(imageUrl)
        sp.setUrl(url)
        share(sp, null)
    }

    fun shareImageWithBitmap(context: Context, bitmap: Bitmap?, listener: PlatformActionListener?) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_IMAGE)
        // The image comes from the bitmap, not from a URL.
        sp.setImageData(bitmap)
        share(sp, listener)
    }

    private fun share(sp: Platform.ShareParams, listener: PlatformActionListener?) {
        val platform = ShareSDK.getPlatform(QQ.NAME)
        // The listener is set before share() so it is in place when the share starts.
        platform.setPlatformActionListener(listener)
        platform.share(sp)
    }
}
