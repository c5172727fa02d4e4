/*
 * Handles the server's reply to a login from LoginAndBindingActivity. It hides the loading spinner
 * and parses the body as JSON. On errno 0 it stores uid, skey and invitecode in Hawk, posts a
 * LoginRegisterEvent and closes the activity. Otherwise it shows errmsg as a toast and leaves the
 * screen open.
 */
package com.alnorix.yixiang.ui.activity

import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.alnorix.yixiang.utils.showLoading
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

class LoginResultConsumer(private val activity: LoginAndBindingActivity) : Consumer<ResponseBody> {
    override fun accept(t: ResponseBody) {
        val spinKitView = activity.findViewById<SpinKitView>(R.id.spinKitView)
        // Hidden before parsing, so the spinner stops on both success and failure.
        showLoading(activity, spinKitView, false)

        val resp = t.string()
        val data = JSON.parseObject(resp)
        val errno: Int? = data.getInteger("errno")
        val errmsg = data.getString("errmsg")
        val datab = data.getJSONObject("data")

        // Any nonzero or missing errno counts as failure; the fields inside data are read only
        // when errno is 0.
        if (errno != 0) {
            Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show()
        } else {
            val uid = datab.getString("uid")
            val skey = datab.getString("skey")
            val invitecode = datab.getString("invitecode")

            Logger.d(Hawk.count())
            // Written before the event is posted, so its receivers can already read these keys
            // from Hawk.
            Hawk.put("uid", uid)
            Hawk.put("skey", skey)
            Hawk.put("invitecode", invitecode)

            Logger.d(Hawk.count())

            EventBus.getDefault().post(LoginRegisterEvent())
            activity.finish()

        }

    }
}
