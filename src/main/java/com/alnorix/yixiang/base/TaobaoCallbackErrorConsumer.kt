package com.alnorix.yixiang.base

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

internal object TaobaoCallbackErrorConsumer: Consumer<Throwable>
{
    /**
     * Error handler for the backend report; a throwable without a message is logged as itself.
     */
    override fun accept(error: Throwable)
    {
        Logger.e(error.message ?: error.toString())
    }

}
