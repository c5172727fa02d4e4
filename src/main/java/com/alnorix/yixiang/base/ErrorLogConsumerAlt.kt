package com.alnorix.yixiang.base

import c.e.b.f_2
import io.reactivex.functions.Consumer

internal object ErrorLogConsumerAlt: Consumer<Throwable>
{
    /**
     * Error handler for the backend report; the message must be non-null.
     */
    override fun accept(error: Throwable)
    {
        f_2.b(error.message!!)
    }

}
