/*
 * Shared RxJava error handler that logs a throwable's message; a throwable whose message is null
 * is dropped without logging.
 */
package com.alnorix.yixiang.ui.activity

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

class ErrorConsumer : Consumer<Throwable> {
    companion object {
        @JvmStatic
        val instance = ErrorConsumer()
    }

    override fun accept(throwable: Throwable) {
        throwable.message?.let {
            Logger.e(it)
        }
    }
}
