/*
 * Closes the hosting activity with finishL2R when the web page asks. Nothing happens when JsMethod
 * runs inside a fragment.
 */
package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.event.RefreshPageEvent
import com.alnorix.yixiang.utils.finishL2R
import org.greenrobot.eventbus.EventBus

internal class FinishPageHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {
    override fun handle(o: Any?, callback: WVJBWebView.ResponseCallback?) {
        try {
            if (jsMethod.isFragmentHost!!) return
            Logger.d(o)
            // Only data whose trimmed text is exactly "true" posts a RefreshPageEvent before
            // closing; any other value, including null, just closes.
            if (o != null && o.toString().trim() == "true") {
                EventBus.getDefault().post(RefreshPageEvent())
                finishL2R(jsMethod.activity)
            } else {
                finishL2R(jsMethod.activity)
            }
        } catch (e: Exception) {
            jsMethod.activity.finish()
            e.printStackTrace()
        }
    }

}
