package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.event.RefreshCirclesEvent
import org.greenrobot.eventbus.e_2

internal class RefreshCirclesHandler : WVJBWebView.c_2 {
    companion object {
        val instance = RefreshCirclesHandler()
    }

    /**
     * The payload and callback are ignored, so JS never receives a response.
     */
    override fun a(o: Any?, callback: WVJBWebView.d_2?) {
        e_2.a().a(RefreshCirclesEvent())
    }
}
