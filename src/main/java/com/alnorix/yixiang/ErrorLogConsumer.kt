/*
 * RxJava error handler that prints the stack trace, then logs the throwable's message at debug
 * level.
 */
package com.alnorix.yixiang

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

/**
 * 错误日志处理Action
 */
object ErrorLogConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
        Logger.d(throwable.message)
    }

}
