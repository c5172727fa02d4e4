/*
 * Dialog confirm callback, invoked with the MaterialDialog, that opens the app's notification
 * settings through MainActivity.
 */
package com.alnorix.yixiang

import com.afollestad.materialdialogs.MaterialDialog

class MainDialogConfirmAction (private val activity: MainActivity) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        activity.openNotificationSettings()
    }

}
