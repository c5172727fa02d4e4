package com.alnorix.yixiang.ui.activity

import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.alnorix.yixiang.utils.showLoading

/**
 * Handles the login response: hides the spinner, then either shows the server's errmsg or stores
 * uid, skey and invitecode and closes the screen.
 */
class LoginResultConsumer(private val activity: LoginAndBindingActivity) : d.a.d.d_2<h.S> {
    override fun accept(t: h.S) {
        val spinKitView = activity.findViewById<SpinKitView>(R.id.spinKitView)
        activity.showLoading(spinKitView, false)

        val resp = t.f()
        val data = JSON.parseObject(resp)
        val errno: Int = data.getInteger("errno")
        val errmsg = data.getString("errmsg")
        val datab = data.getJSONObject("data")

        // Any nonzero errno counts as failure; the fields inside data are read only when errno is
        // 0.
        if (errno != 0) {
            Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show()
        } else {
            val uid = datab.getString("uid")
            val skey = datab.getString("skey")
            val invitecode = datab.getString("invitecode")

            c.e.b.f_2.a(c.e.a.g_2.a())
            c.e.a.g_2.b("uid", uid)
            c.e.a.g_2.b("skey", skey)
            c.e.a.g_2.b("invitecode", invitecode)

            c.e.b.f_2.a(c.e.a.g_2.a())

            org.greenrobot.eventbus.e_2.a().a(LoginRegisterEvent())
            activity.finish()

        }

    }
}
