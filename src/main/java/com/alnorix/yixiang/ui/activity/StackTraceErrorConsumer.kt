/*
 * Logs a throwable's message at debug level and prints its stack trace.
 */
package com.alnorix.yixiang.ui.activity

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

object StackTraceErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.d(t.message)
        t.printStackTrace()
    }
}
