package com.alnorix.yixiang.ui.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.alnorix.yixiang.event.LoginRegisterEvent
import org.greenrobot.eventbus.e_2

class LoginSuccessDialogCallback(private val consumer: InviteBindResultConsumer) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // LoginRegisterEvent is handed over before the consumer's activity finishes.
        e_2.a().a(LoginRegisterEvent())
        consumer.activity.finish()
    }
}
