/*
 * Turns the page's tab-refresh message into an EventBus event. The data's string form is compared
 * with MainActivity's tab names and the matching Refresh event is posted; for example,
 * RefreshShopEvent makes ShopFragment reload its page. A string that matches no tab posts nothing.
 * As an object, this one handler serves every web view that registers it.
 */
package com.alnorix.yixiang.jsbridge

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.event.RefreshCirclesEvent
import com.alnorix.yixiang.event.RefreshEntranceEvent
import com.alnorix.yixiang.event.RefreshHomeEvent
import com.alnorix.yixiang.event.RefreshMineEvent
import com.alnorix.yixiang.event.RefreshShopEvent
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

/**
 * js通知刷新页面的桥梁
 */
internal object TabBarRefreshHandler : WVJBWebView.Handler {

    override fun handle(data: Any, callback: WVJBWebView.ResponseCallback) {
        Logger.d("123zyh=" + data.toString())
        data.toString().apply {
            when (this) {
                MainActivity.index -> EventBus.getDefault().post(RefreshHomeEvent())
                MainActivity.entrance -> EventBus.getDefault().post(RefreshEntranceEvent())
                MainActivity.shop -> EventBus.getDefault().post(RefreshShopEvent())
                MainActivity.circles -> EventBus.getDefault().post(RefreshCirclesEvent())
                MainActivity.member -> EventBus.getDefault().post(RefreshMineEvent())
            }
        }

    }
}
