package com.alnorix.yixiang.ui.activity

import io.reactivex.functions.Consumer

class ErrorConsumer : Consumer<Throwable> {
    companion object {
        @JvmStatic
        val instance = ErrorConsumer()
    }

    override fun accept(throwable: Throwable) {
        throwable.message?.let {
            c.e.b.f_2.b(it)
        }
    }
}
