/*
 * Handles the server's reply to a WeChat login, reaching the login screen through
 * owner.getLoginActivity(). The reply is parsed with fastjson and errno picks one of three
 * outcomes. With 0, the session values are stored and the login screen closes. With 1, the binding
 * screen opens with the WeChat identifiers. Any other value shows errmsg as a toast.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.alnorix.yixiang.utils.startActivityWithAnim
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

/**
 * openId, unionId and wxAccount are not sent anywhere here; they are only passed to the binding
 * screen when errno is 1.
 */
class WechatLoginResultConsumer(
    private val owner: LoginActivity.PlatformLoginListener,
    private val openId: String,
    private val unionId: String,
    private val wxAccount: String) : Consumer<ResponseBody> {

    override fun accept(responseBody: ResponseBody) {
        val body = responseBody.string()
        Logger.d(body)
        val jsonObject = JSON.parseObject(body)
        val code = jsonObject.getIntValue("errno")
        val msg = jsonObject.getString("errmsg")
        // The session values go to Hawk before LoginRegisterEvent is posted, so subscribers see
        // the new uid and skey.
        if (code == 0) {
            val userData = jsonObject.getJSONObject("data")
            Hawk.put("uid", userData.getString("uid"))
            Hawk.put("skey", userData.getString("skey"))
            Hawk.put("invitecode", userData.getString("invitecode"))
            Logger.d(Hawk.count())
            EventBus.getDefault().post(LoginRegisterEvent())
            owner.getLoginActivity().finish()
        } else if (code == 1) {
            val intent = Intent(owner.getLoginActivity(), LoginAndBindingActivity::class.java)
            intent.putExtra("com.alnorix.yixiang.bind", true)
            intent.putExtra("com.alnorix.yixiang.openId", openId)
            intent.putExtra("com.alnorix.yixiang.unionId", unionId)
            intent.putExtra("com.alnorix.yixiang.wxAccount", wxAccount)
            owner.getLoginActivity().startActivityWithAnim(intent)
        } else {
            // An absent errno reads as 0 with fastjson's getIntValue, so only a reply that carries
            // some other code reaches this toast.
            Toast.makeText(owner.getLoginActivity(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
