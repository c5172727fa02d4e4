package com.alnorix.yixiang.base

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer: Consumer<Throwable>
{
    /**
     * Sends the throwable's message to Logger.e; the message must be non-null.
     */
    override fun accept(error: Throwable)
    {
        Logger.e(error.message!!)
    }

}
