/*
 * Handles the password-reset reply: reads the body as JSON, shows its error or success text as a
 * toast, and on success notifies subscribers and closes the screen. The spinner is hidden in the
 * finally block whether parsing succeeds or throws.
 */
package com.alnorix.yixiang.ui.activity

import android.widget.Toast
import com.google.gson.JsonSyntaxException
import com.orhanobut.logger.Logger
import com.alibaba.fastjson.JSON
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.alnorix.yixiang.utils.showLoading
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

class ForgetResponseConsumer(private val activity: ForgetPasswordActivity) : Consumer<ResponseBody> {
    override fun accept(response: ResponseBody) {
        try {
            val string = response.string()
            Logger.d(string)
            val jsonObject = JSON.parseObject(string)
            val cause = jsonObject.getString("error")
            val successMsg = jsonObject.getString("success")
            // error is checked first, so a reply carrying both keys only shows the error and
            // leaves the screen open; a reply with neither shows nothing.
            when {
                cause != null -> {
                    val toast = Toast.makeText(activity, cause.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
                successMsg != null -> {
                    val toast = Toast.makeText(activity, successMsg.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                    // Posted before finish(), so EventBus subscribers receive the event while this
                    // activity is still finishing.
                    EventBus.getDefault().post(LoginRegisterEvent())
                    activity.finish()
                }
            }
        } catch (e: JsonSyntaxException) {
            Logger.e(e.message ?: e.toString())
        } finally {
            showLoading(activity, activity.findViewById<SpinKitView>(ResourceIds.spinKitView), false)
        }
    }
}
