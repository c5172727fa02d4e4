/*
 * Handles the server reply for a phone number and verification code: it hides the spinner, parses
 * the body as JSON and branches on errno. errno 3520 opens InviteCodeActivity with the phone and
 * the code, plus the WeChat fields when this screen was opened for binding. errno 0 hands phone
 * and code to requestLogin. Any other value, or no errno at all, does nothing further.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.utils.showLoading
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

class LoginResponseConsumer(
    private val activity: LoginAndBindingActivity,
    private val phone: String,
    private val code: String
) : Consumer<ResponseBody> {
    override fun accept(result: ResponseBody) {
        showLoading(activity,activity.findViewById<SpinKitView>(R.id.spinKitView),false)
        // The body can be read only once, so it is kept as a string.
        val json = result.string()
        Logger.d(json)
        val jsonObject = JSON.parseObject(json)
        val resultCode = jsonObject.getInteger("errno")
        val resultMsg = jsonObject.getString("errmsg")
        if(resultCode == null) {
            return
        }
        when(resultCode) {
            3520 -> {
                // The bind flag comes from the intent that opened the login screen, not from the
                // reply.
                val bind = activity.intent.getBooleanExtra("com.alnorix.yixiang.bind", false)
                val intent = Intent(activity, InviteCodeActivity::class.java)
                intent.putExtra("com.alnorix.yixiang.phone", phone)
                intent.putExtra(" com.alnorix.yixiang.code", code)
                if (bind) {
                    intent.putExtra(" com.alnorix.yixiang.code", code)
                    intent.putExtra("com.alnorix.yixiang.bind", bind)
                    intent.putExtra("com.alnorix.yixiang.openId", activity.intent.getStringExtra("com.alnorix.yixiang.openId"))
                    intent.putExtra("com.alnorix.yixiang.unionId", activity.intent.getStringExtra("com.alnorix.yixiang.unionId"))
                    intent.putExtra("com.alnorix.yixiang.wxAccount", activity.intent.getStringExtra("com.alnorix.yixiang.wxAccount"))
                }
                activity.startActivity(intent)
            }
            0 -> {
                activity.requestLogin(phone, code)
            }
        }
    }
}
