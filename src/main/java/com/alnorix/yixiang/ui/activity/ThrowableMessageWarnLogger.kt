package com.alnorix.yixiang.ui.activity

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

object ThrowableMessageWarnLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Throws a NullPointerException when the throwable has no message, because message is
        // forced non-null.
        Logger.e(t.message!!)
    }
}
