/*
 * Handles a failed password-reset request by hiding the loading spinner and logging the error's
 * message, or the throwable's own text when it has none.
 */
package com.alnorix.yixiang.ui.activity

import com.orhanobut.logger.Logger
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.utils.showLoading
import io.reactivex.functions.Consumer

class ForgetErrorConsumer(private val activity: ForgetPasswordActivity) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        showLoading(activity, activity.findViewById<SpinKitView>(ResourceIds.spinKitView), false)
        Logger.e(throwable.message ?: throwable.toString())
    }
}
