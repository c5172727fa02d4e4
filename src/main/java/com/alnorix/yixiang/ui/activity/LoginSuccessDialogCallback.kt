/*
 * Dialog button callback that posts LoginRegisterEvent and then finishes the consumer's activity,
 * read from the consumer at click time.
 */
package com.alnorix.yixiang.ui.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.alnorix.yixiang.event.LoginRegisterEvent
import org.greenrobot.eventbus.EventBus

class LoginSuccessDialogCallback(private val consumer: InviteBindResultConsumer) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        EventBus.getDefault().post(LoginRegisterEvent())
        consumer.activity.finish()
    }
}
