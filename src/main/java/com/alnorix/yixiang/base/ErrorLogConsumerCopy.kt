package com.alnorix.yixiang.base

import c.e.b.f_2
import io.reactivex.functions.Consumer

internal object ErrorLogConsumerCopy : Consumer<Throwable>
{
    /**
     * Sends the throwable's message to f_2.b; the message must be non-null.
     */
    override fun accept(error: Throwable)
    {
        f_2.b(error.message!!)
    }

}
