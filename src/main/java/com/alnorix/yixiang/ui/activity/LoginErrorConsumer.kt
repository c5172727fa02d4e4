package com.alnorix.yixiang.ui.activity

import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.utils.showLoading
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

class LoginErrorConsumer(private val activity: LoginAndBindingActivity) : Consumer<Throwable> {
    /**
     * Hides the spinner before anything else. An error with no message is logged as itself.
     */
    override fun accept(throwable: Throwable) {
        showLoading(activity,activity.findViewById<SpinKitView>(R.id.spinKitView),false)
        val message = throwable.message
        if(null == message) {
            Logger.e(throwable.toString())
        } else {
            Logger.e(message)
        }
    }

}
