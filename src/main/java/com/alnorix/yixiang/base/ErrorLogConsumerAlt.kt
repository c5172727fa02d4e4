package com.alnorix.yixiang.base

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

internal object ErrorLogConsumerAlt: Consumer<Throwable>
{
    /**
     * Error handler for the backend report; the message must be non-null.
     */
    override fun accept(error: Throwable)
    {
        Logger.e(error.message!!)
    }

}
