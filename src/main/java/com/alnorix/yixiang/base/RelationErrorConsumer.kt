package com.alnorix.yixiang.base

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

/**
 * Logs the message, or the throwable itself when it has none.
 */
internal object RelationErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        val m = throwable.message ?: throwable.toString()
        Logger.e(m)
    }
}
