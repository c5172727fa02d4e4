package com.alnorix.yixiang

import c.e.b.f_2
import io.reactivex.functions.Consumer

/**
 * 错误日志处理Action
 */
object ErrorLogConsumer : Consumer<Throwable> {

    /**
     * The message may be null and is passed on unchanged.
     */
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
        f_2.a(throwable.message)
    }

}
