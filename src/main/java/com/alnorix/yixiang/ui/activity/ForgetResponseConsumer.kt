package com.alnorix.yixiang.ui.activity

import android.widget.Toast
import c.c.b.z
import c.e.b.f_2
import com.alibaba.fastjson.JSON
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.alnorix.yixiang.utils.showLoading
import d.a.d.d_2
import h.S
import org.greenrobot.eventbus.e_2

class ForgetResponseConsumer<T>(private val activity: ForgetPasswordActivity) : d_2<S> {
    override fun accept(response: S) {
        try {
            val string = response.f()
            f_2.a(string)
            val jsonObject = JSON.parseObject(string)
            val cause = jsonObject.getString("error")
            val successMsg = jsonObject.getString("success")
            // An error key wins over success; with neither present, nothing is shown and the page
            // stays open.
            when {
                cause != null -> {
                    val toast = Toast.makeText(activity, cause.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
                successMsg != null -> {
                    val toast = Toast.makeText(activity, successMsg.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                    // Only the success branch sends LoginRegisterEvent and closes the page.
                    e_2.a().a(LoginRegisterEvent())
                    activity.finish()
                }
            }
        } catch (e: z) {
            f_2.b(e.message!!)
        } finally {
            // Runs in finally, so loading is turned off even when an exception escapes.
            showLoading(activity, activity.findViewById<SpinKitView>(ResourceIds.spinKitView), false)
        }
    }
}
