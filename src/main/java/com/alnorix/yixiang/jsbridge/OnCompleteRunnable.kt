/*
 * A Runnable that passes the string "onComplete" through a to the share listener's stored
 * callback, only when one is set.
 */
package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger

internal class OnCompleteRunnable(private val listener: JsMethod.ShareCallback) : Runnable {
    override fun run() {
        Logger.d("onComplete")
        if (listener.callback != null) {
            listener.callback!!.a("onComplete")
        }
    }

}
