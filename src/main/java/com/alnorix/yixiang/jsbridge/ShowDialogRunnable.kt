package com.alnorix.yixiang.jsbridge

import com.afollestad.materialdialogs.MaterialDialog
import com.alnorix.yixiang.R

internal class ShowDialogRunnable(private val parent: ShareSheetCallback) : Runnable {
    override fun run() {
        val dialog = MaterialDialog(parent.owner.jsMethod.getActivity().window.context)
        dialog.title(text = dialog.context.getString(R.string.prompt))
        dialog.message(text = dialog.context.getString(R.string.circle_friends))
        dialog.positiveButton(R.string.agree, click = { })
        dialog.show()
        // onComplete is sent right after the dialog shows, whether or not the user agrees. It is
        // skipped when there is no callback.
        parent.callback?.a("onComplete")
    }

}
