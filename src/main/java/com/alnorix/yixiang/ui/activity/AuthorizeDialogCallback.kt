package com.alnorix.yixiang.ui.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.alnorix.yixiang.thirdparty.authorize

class AuthorizeDialogCallback(private val consumer: InviteBindResultConsumer) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // Reads activity and account from the consumer at click time, not at construction.
        authorize(consumer.activity, consumer.account)
    }
}
