package com.alnorix.yixiang.base

import d.a.d.d_2

/**
 * Needs a non-null message, because the !! throws for a throwable that has none.
 */
internal object LoginErrorConsumer : d_2<Throwable> {

    override fun accept(throwable: Throwable) {
        val m = throwable.message!!
        c.e.b.f_2.b(m)
    }
}
