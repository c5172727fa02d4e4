package com.alnorix.yixiang

import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject as Json
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import com.gzsll.jsbridge.WVJBWebView
import com.orhanobut.hawk.Hawk
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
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

    /** The app's own server API, as its screens build it. */
    fun api(): ApiService = ApiClient.getOrCreate(RuntimeEnvironment.getApplication(), ApiService.config.apiHost)
        .createService(ApiService::class.java)!!

    /** A request timestamp and the app's sign of [params] with it. */
    fun sign(vararg params: Pair<String, String>): Pair<String, String> {
        val ts = System.currentTimeMillis().toString()
        return ts to EncryptUtils.getSign(hashMapOf(*params), ts)
    }

    private fun code(phone: String): String {
        val (ts, s) = sign("account" to phone, "biz" to "1")
        api().sendVerifyCode(phone, "1", ts, s).blockingFirst().close()
        return server.lastCode(phone, "1")!!
    }

    /** Setup only: [phone] registered (invited by YX8888), with WeChat ids when [openId] is given; its login data. */
    fun register(phone: String, openId: String? = null): Json {
        val code = code(phone)
        val signed = arrayListOf("account" to phone, "biz" to "1", "verifycode" to code, "invitecode" to "YX8888")
        if (openId != null) signed += listOf("openId" to openId, "unionId" to "u-$openId", "wxAccount" to "nick")
        val (ts, s) = sign(*signed.toTypedArray())
        return JSON.parseObject(api().registerByAccount(phone, "1", code, "YX8888", openId, openId?.let { "u-$it" },
            openId?.let { "nick" }, ts, s).blockingFirst().string()).getJSONObject("data")
    }

    /** Setup only: [phone] logged in by a code; its login data. */
    fun login(phone: String): Json {
        val code = code(phone)
        val (ts, s) = sign("account" to phone, "biz" to "1", "verifycode" to code)
        return JSON.parseObject(api().loginByVerifyCode(phone, "1", code, ts, s).blockingFirst().string()).getJSONObject("data")
    }

    /** Keeps a login's session as the login screen does. */
    fun keep(data: Json) = listOf("uid", "skey", "invitecode").forEach { Hawk.put(it, data.getString(it)) }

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
