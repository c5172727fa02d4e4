/*
 * Bridge handler that posts a RefreshCirclesEvent on the default EventBus whenever the page calls
 * it; the data is ignored.
 */
package com.alnorix.yixiang.base

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.event.RefreshCirclesEvent
import org.greenrobot.eventbus.EventBus

internal object RefreshCirclesHandler : WVJBWebView.Handler {

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback) {
        EventBus.getDefault().post(RefreshCirclesEvent())
    }
}
