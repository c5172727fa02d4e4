/*
 * Closes the update dialog that VersionCheckConsumer stored in the activity's dialogUp field.
 */
package com.alnorix.yixiang

import android.view.View

/**
 * 关闭对话框监听器
 */
class DismissDialogListener (private val versionHandler: VersionCheckConsumer) : View.OnClickListener {

    override fun onClick(v: View?) {
        versionHandler.activity.dialogUp.dismiss()
    }
}
