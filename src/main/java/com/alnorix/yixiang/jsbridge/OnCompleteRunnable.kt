package com.alnorix.yixiang.jsbridge

import c.e.b.f_2

internal class OnCompleteRunnable(private val listener: JsMethod.ShareCallback) : Runnable {
    override fun run() {
        f_2.a("onComplete")
        // Nothing is sent when the listener has no callback attached.
        if (listener.callback != null) {
            listener.callback!!.a("onComplete")
        }
    }

}
