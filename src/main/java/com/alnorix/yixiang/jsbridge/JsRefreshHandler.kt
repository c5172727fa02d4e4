package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.event.RefreshCirclesEvent
import com.alnorix.yixiang.event.RefreshEntranceEvent
import com.alnorix.yixiang.event.RefreshHomeEvent
import com.alnorix.yixiang.event.RefreshMineEvent
import com.alnorix.yixiang.event.RefreshShopEvent
import c.e.b.f_2
import org.greenrobot.eventbus.EventBus

/**
 * js通知刷新页面的桥梁
 */
internal object JsRefreshHandler : WVJBWebView.c_2 {

    /**
     * The payload is compared as a plain string with the tab tags of MainActivity.
     */
    override fun a(data: Any, callback: WVJBWebView.d_2) {
        f_2.a("123zyh=" + data.toString())
        data.toString().apply {
            // With no else branch, an unknown tag posts nothing, and callback is never called.
            when (this) {
                // Each match posts one fresh event on the default EventBus.
                MainActivity.homeTag -> EventBus.getDefault().post(RefreshHomeEvent())
                MainActivity.entranceTag -> EventBus.getDefault().post(RefreshEntranceEvent())
                MainActivity.shopTag -> EventBus.getDefault().post(RefreshShopEvent())
                MainActivity.circlesTag -> EventBus.getDefault().post(RefreshCirclesEvent())
                MainActivity.mineTag -> EventBus.getDefault().post(RefreshMineEvent())
            }
        }

    }
}
