/*
 * Logs an Rx error through Logger, using its message or toString when the message is null;
 * instance is one shared copy.
 */
package com.alnorix.yixiang.ui.activity

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

class WechatLoginErrorConsumer<T> : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Logger.e(throwable.message ?: throwable.toString())
    }

    companion object {
        val instance = WechatLoginErrorConsumer<Throwable>()
    }
}
