package com.alnorix.yixiang.ui.activity

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

object BindingPhoneErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // A throwable without a message is logged as itself.
        Logger.e(t.message ?: t.toString())
    }
}
