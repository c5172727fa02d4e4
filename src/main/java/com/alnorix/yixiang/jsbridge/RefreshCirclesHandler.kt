/*
 * A bridge handler that ignores its data and callback and posts a RefreshCirclesEvent on the
 * default EventBus; instance holds one shared handler.
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.event.RefreshCirclesEvent
import org.greenrobot.eventbus.EventBus

internal class RefreshCirclesHandler : WVJBWebView.Handler {
    companion object {
        val instance = RefreshCirclesHandler()
    }

    override fun handle(o: Any?, callback: WVJBWebView.ResponseCallback?) {
        EventBus.getDefault().post(RefreshCirclesEvent())
    }
}
