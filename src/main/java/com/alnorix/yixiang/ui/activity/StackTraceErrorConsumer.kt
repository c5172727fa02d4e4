package com.alnorix.yixiang.ui.activity

/**
 * Logs the message, which may be null, and then prints the stack trace.
 */
object StackTraceErrorConsumer : d.a.d.d_2<Throwable> {
    override fun accept(t: Throwable) {
        c.e.b.f_2.a(t.message)
        t.printStackTrace()
    }
}
