package com.alnorix.yixiang.ui.activity

import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.utils.showLoading

class LoginErrorConsumer<T>(private val activity: LoginAndBindingActivity) : d.a.d.d_2<Throwable> {
    /**
     * Hides the spinner before anything else. An error with no message then throws
     * NullPointerException here.
     */
    override fun accept(throwable: Throwable) {
        showLoading(activity,activity.findViewById<SpinKitView>(R.id.spinKitView),false)
        val message = throwable.message
        if(null == message) {
            throw NullPointerException()
        } else {
            c.e.b.f_2.b(message)
        }
    }

}
