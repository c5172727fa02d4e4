/*
 * Receives X5 init callbacks from QbSdk; only the view-init result is logged.
 */
package com.alnorix.yixiang

import android.util.Log

import com.tencent.smtt.sdk.QbSdk

class X5InitCallback : QbSdk.PreInitCallback {
    override fun onCoreInitFinished() {}

    override fun onViewInitFinished(b: Boolean) {
        Log.d("app", " onViewInitFinished is $b")
    }
}
