/*
 * Handles the update dialog's main button. Only the exact string "false" for internalUpdate sends
 * the user to the browser, and only when the link starts with "http". Any other value, null
 * included, stores the APK URL on the activity and asks for storage permission.
 */
package com.alnorix.yixiang

import android.view.View
import com.alnorix.yixiang.utils.openBrowser

/**
 * 更新按钮监听器
 */
class UpdateButtonListener (private val versionHandler: VersionCheckConsumer, private val internalUpdate: String?, private val jumpToBrowserLinks: String?, private val apkDownloadUrl: String?) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (internalUpdate == "false") {
            if (jumpToBrowserLinks != null &&
                    jumpToBrowserLinks.startsWith("http")) {
                openBrowser(versionHandler.activity, jumpToBrowserLinks)
            }
        } else {
            versionHandler.activity.appUrl = apkDownloadUrl!!
            versionHandler.activity.requestStoragePermission()
        }
    }

}
