package com.alnorix.yixiang.base

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

internal object UserInfoErrorConsumer : Consumer<Throwable>
{
    /**
     * Sends the throwable's message, or the throwable when it has none, to Logger.e.
     */
    override fun accept(error: Throwable)
    {
        Logger.e(error.message ?: error.toString())
    }

}
