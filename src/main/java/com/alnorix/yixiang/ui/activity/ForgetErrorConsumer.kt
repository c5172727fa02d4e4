package com.alnorix.yixiang.ui.activity

import c.e.b.f_2
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.utils.showLoading
import d.a.d.d_2

class ForgetErrorConsumer<T>(private val activity: ForgetPasswordActivity) : d_2<Throwable> {
    override fun accept(throwable: Throwable) {
        // Turns loading off first, the same step the response consumer does in finally.
        showLoading(activity, activity.findViewById<SpinKitView>(ResourceIds.spinKitView), false)
        f_2.b(throwable.message!!)
    }
}
