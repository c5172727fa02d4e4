package com.alnorix.yixiang.ui.activity

import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.utils.showLoading
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

class LoginErrorConsumer(private val activity: LoginAndBindingActivity) : Consumer<Throwable> {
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
            Logger.e(message)
        }
    }

}
