package com.alnorix.yixiang

import android.os.Looper
import com.gzsll.jsbridge.WVJBWebView
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/**
 * What every test shares: the server stand-in, started once, with the app pointed at it before any app class
 * reads its hosts; and the page's side of the JS bridge.
 */
object TestSupport {
    private val started: ApiServer by lazy { ApiServer("stubs/server/data").start() }

    /** This sandbox's server; each read points the hosts at it again, as another sandbox may have moved them. */
    val server: ApiServer
        get() = started.also {
            System.setProperty("yixiang.apiHost", it.url())
            System.setProperty("yixiang.appHost", it.url())
        }

    /** Runs the main looper until [done] holds: Rx answers arrive from io threads. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    private var callbackIds = 0

    /** Sends [handler] a message as the page does and returns the script the bridge ran in the page last. */
    fun WVJBWebView.page(handler: String, data: Any? = null): String? {
        val message = JSONObject().put("handlerName", handler).put("data", data ?: JSONObject.NULL)
            .put("callbackId", "t${++callbackIds}")
        handleMessage(message.toString())
        shadowOf(Looper.getMainLooper()).idle()
        return lastScript()
    }

    fun WVJBWebView.lastScript(): String? = shadowOf(view as android.webkit.WebView).lastEvaluatedJavascript
}
