package com.alnorix.yixiang.base

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

/**
 * Needs a non-null message, because the !! throws for a throwable that has none.
 */
internal object RelationErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        val m = throwable.message!!
        Logger.e(m)
    }
}
