/*
 * Receives JPush broadcasts and chooses what to do by the intent action string. It saves the
 * registration id to Hawk, logs incoming messages and notifications, and when a notification is
 * opened it reads event_params from the extra JSON to open WebViewActivity. If that parsing fails
 * for any reason, it opens MainActivity instead. The companion object holds the log tag and a
 * helper that dumps a bundle's contents, and isAppAlive checks the running processes. All of
 * onReceive sits inside a catch that discards exceptions, so a missing extra hit by !! simply ends
 * the handling without any effect.
 */
package com.alnorix.yixiang.thirdparty

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import org.json.JSONException

class MyJPushReceiver : BroadcastReceiver() {

    companion object {
        private var TAG = "JIGUANG-Example"

        /**
         * 打印所有的 intent extra 数据
         */
        private fun printBundle(bundle: Bundle): String {
            // Builds one line per bundle key. NOTIFICATION_ID is read as an int, CONNECTION_CHANGE
            // as a boolean, EXTRA is expanded once per JSON key, and every other key goes through
            // bundle.get.
            return StringBuilder().apply {
                bundle.keySet().forEach { key ->
                    when (key) {
                        "cn.jpush.android.NOTIFICATION_ID" -> append("\nkey:$key, value:${bundle.getInt(
                            key
                        )}")
                        "cn.jpush.android.CONNECTION_CHANGE" -> append(
                            "\nkey:$key, value:${bundle.getBoolean(
                                key
                            )}"
                        )
                        "cn.jpush.android.EXTRA" -> {
                            if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                                Logger.i(TAG, "This message has no Extra data")
                                // return@forEach skips only this key; the remaining keys are still
                                // appended.
                                return@forEach
                            }
                            try {
                                // For example, an EXTRA of {"a":"1","b":"2"} appends "[a - 1]" and
                                // "[b - 2]" lines. Invalid JSON is logged and adds nothing for
                                // this key.
                                val json = org.json.JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                                json.keys().forEach { myKey ->
                                    append("\nkey:$key, value: [$myKey - ${json.optString(myKey)}]")
                                }
                            } catch (e: JSONException) {
                                Logger.e(TAG, "Get message extra JSON error!")
                            }
                        }
                        else -> append("\nkey:$key, value:${bundle.get(key)}")
                    }
                }
            }.toString()
        }
    }

    /**
     * Returns true only when a running process name exactly equals packageName, so a process whose
     * name carries a suffix after the package does not match.
     */
    private fun isAppAlive(context: Context, packageName: String): Boolean {
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val procInfos: List<ActivityManager.RunningAppProcessInfo> = activityManager
            .runningAppProcesses
        val processCount: Int = procInfos.size
        // With an empty list the range is empty, the loop is skipped and the method returns false.
        for (i in 0..processCount - 1) {
            if (procInfos.get(i).processName == packageName) {
                Log.i(
                    "NotificationLaunch",
                    String.format("the %s is running, isAppAlive return true", packageName)
                )
                return true
            }
        }
        Log.i(
            "NotificationLaunch",
            String.format("the %s is not running, isAppAlive return false", packageName)
        )
        return false
    }


    override fun onReceive(context: Context, intent: Intent) {
        try {
            // extras can be null. Each branch dereferences it with !!, and the resulting exception
            // is discarded by the outer catch.
            val bundle = intent.extras
            when {
                "cn.jpush.android.intent.REGISTRATION" == intent.action -> {
                    Logger.d(TAG + "[MyReceiver] 接收Registration Id : " + bundle!!.getString("cn.jpush.android.REGISTRATION_ID")!!)
                    // Other code must read the id back with this same Hawk key.
                    Hawk.put(
                        "RegistrationId",
                        bundle.getString("cn.jpush.android.REGISTRATION_ID")!!
                    )
                }
                "cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action -> Logger.d(TAG + "[MyReceiver] 接收到推送下来的自定义消息: "
                        + bundle!!.getString("cn.jpush.android.MESSAGE")!!)
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action -> {
                    Logger.d(TAG + "[MyReceiver] 接收到推送下来的通知")
                    // getInt returns 0 when the id is absent.
                    val notificationId = bundle!!.getInt("cn.jpush.android.NOTIFICATION_ID")
                    Logger.d(TAG + "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId)
                }
                "cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action -> {
                    Logger.d(TAG + "[MyReceiver] 用户点击打开了通知")
                    try {
                        val extra = bundle!!.getString("cn.jpush.android.EXTRA")
                        Logger.d(extra)
                        // The extra is expected to look like {"event_params":{"url":…,"style":…}}.
                        // A null extra or a missing event_params gives null here and throws when
                        // it is used on the next line, which leads to the MainActivity fallback. A
                        // missing url or style only yields a null value.
                        val eventParams =
                            JSON.parseObject(extra).getJSONObject("event_params")
                        val url = eventParams.getString("url")
                        val style = eventParams.getString("style")
                        Logger.d(url)
                        val params = JSONObject()
                        params["url"] = url
                        params["style"] = style
                        params["isJpush"] = true
                        Logger.d(params)

                        val webViewIntent = Intent(context, WebViewActivity::class.java).apply {
                            // The parameters reach WebViewActivity as a single JSON string under
                            // the "data" key.
                            putExtra("data", params.toJSONString())
                        }
                        // NEW_TASK is required because the activity is started from a receiver's
                        // context rather than an Activity. CLEAR_TOP removes any activities above
                        // an existing instance.
                        webViewIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(webViewIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception while parsing the extra or starting the web view opens
                        // MainActivity instead.
                        val mainIntent = Intent(context, MainActivity::class.java)
                        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(mainIntent)
                    }
                }
                "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action -> Logger.d(TAG + "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle!!.getString("cn.jpush.android.EXTRA")!!)
                "cn.jpush.android.intent.CONNECTION" == intent.action -> {
                    // When the extra is absent, the value defaults to false.
                    val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                }
                else -> {
                    // A null action makes !! throw here, and the outer catch discards that
                    // exception.
                    Logger.d("${TAG}[MyReceiver] Unhandled intent - ${intent.action!!}")
                }
            }
        } catch (e: Exception) {

        }

    }
}
