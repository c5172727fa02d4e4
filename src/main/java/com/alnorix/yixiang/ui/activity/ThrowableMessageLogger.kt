package com.alnorix.yixiang.ui.activity

object ThrowableMessageLogger : d.a.d.d_2<Throwable> {
    override fun accept(t: Throwable) {
        // Throws a NullPointerException when the throwable has no message, because message is
        // forced non-null.
        c.e.b.f_2.b(t.message!!)
    }
}
