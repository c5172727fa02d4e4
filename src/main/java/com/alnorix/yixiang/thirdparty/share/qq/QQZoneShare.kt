/*
 * Follows the same pattern as QQShare but targets QZone, and only for image shares, either from a
 * URL or from a bitmap.
 */
package com.alnorix.yixiang.thirdparty.share.qq

import android.content.Context
import android.graphics.Bitmap

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qzone.QZone

/**
 * Shares to QQ Zone through ShareSDK.
 */
class QQZoneShare {

    fun shareImage(imageUrl: String, listener: PlatformActionListener?) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImageUrl(imageUrl)
        share(sp, listener)
    }

    fun shareImageWithBitmap(context: Context, bitmap: Bitmap?, listener: PlatformActionListener?) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_IMAGE)
        // The bitmap is sent as image data, not as a URL.
        sp.setImageData(bitmap)
        share(sp, listener)
    }

    private fun share(sp: Platform.ShareParams, listener: PlatformActionListener?) {
        val platform = ShareSDK.getPlatform(QZone.NAME)
        // The listener is attached before share() starts.
        platform.setPlatformActionListener(listener)
        platform.share(sp)
    }
}
