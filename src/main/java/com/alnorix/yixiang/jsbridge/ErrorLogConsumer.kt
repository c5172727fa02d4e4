package com.alnorix.yixiang.jsbridge

import c.e.b.f_2
import d.a.d.d_2

object ErrorLogConsumer : d_2<Throwable> {

    override fun accept(t: Throwable) {
        // Needs a throwable with a message; a null message throws NullPointerException.
        f_2.b(t.message!!)
    }
}
