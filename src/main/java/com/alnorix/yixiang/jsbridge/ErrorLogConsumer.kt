package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // A throwable without a message is logged as itself.
        Logger.e(t.message ?: t.toString())
    }
}
