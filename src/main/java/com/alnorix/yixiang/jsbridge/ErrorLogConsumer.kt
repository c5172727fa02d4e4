package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // Needs a throwable with a message; a null message throws NullPointerException.
        Logger.e(t.message!!)
    }
}
