package com.alnorix.yixiang.base

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.event.RefreshCirclesEvent
import org.greenrobot.eventbus.EventBus

internal object RefreshCirclesHandler : WVJBWebView.c_2 {

    /**
     * Posts RefreshCirclesEvent for "addcart"; no reply is sent back.
     */
    override fun a(data: Any?, callback: WVJBWebView.d_2) {
        EventBus.getDefault().post(RefreshCirclesEvent())
    }
}
