/*
 * Opens the update dialog's secondary link in the external browser, using the activity held by
 * VersionCheckConsumer.
 */
package com.alnorix.yixiang

import android.view.View
import com.alnorix.yixiang.utils.openBrowser

/**
 * 跳转到浏览器更新按钮点击Action
 */
class BrowserLinkClickListener (private val versionHandler: VersionCheckConsumer, private val jumpToBrowserLinks: String?) : View.OnClickListener {

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        openBrowser(versionHandler.activity, jumpToBrowserLinks!!)
    }

}
