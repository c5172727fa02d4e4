/*
 * On each tap, gets the ShareSDK platform registered under Wechat.NAME and passes it to
 * LoginActivity.authorizePlatform.
 */
package com.alnorix.yixiang.ui.activity

import android.view.View
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

class WechatLoginClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val platform: Platform = ShareSDK.getPlatform(Wechat.NAME)
        activity.authorizePlatform(platform)
    }
}
