/*
 * Singleton for any place that expects a (MaterialDialog) -> Unit listener; calling it ignores the
 * dialog it gets.
 */
package com.alnorix.yixiang.jsbridge

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Empty MaterialDialog callback.
 */
internal object NoOpDialogCallback : Function1<MaterialDialog, Unit> {
    override fun invoke(dialog: MaterialDialog) {}
}
