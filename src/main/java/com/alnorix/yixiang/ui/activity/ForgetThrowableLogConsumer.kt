package com.alnorix.yixiang.ui.activity

import c.e.b.f_2
import io.reactivex.functions.Consumer

/**
 * Logs only the error message. One shared instance serves every subscriber.
 */
class ForgetThrowableLogConsumer<T> : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        f_2.b(throwable.message!!)
    }

    companion object {
        val instance = ForgetThrowableLogConsumer<Throwable>()
    }
}
