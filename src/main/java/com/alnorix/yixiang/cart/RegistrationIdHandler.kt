/*
 * Answers the JavaScript bridge call that HomeFragment registers, using the push registration id
 * stored in Hawk under "RegistrationId". When the stored value is missing or empty, the responder
 * is never called.
 */
package com.alnorix.yixiang.cart

import android.text.TextUtils

import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger

import com.gzsll.jsbridge.WVJBWebView

object RegistrationIdHandler: WVJBWebView.Handler
{
    override fun handle(data: Any?, responder: WVJBWebView.ResponseCallback) {
        Logger.d("回掉Jpushid="+"RegistrationId=")
        val RegistrationId = Hawk.get<String>("RegistrationId", null)
        Logger.d("回掉Jpushid="+"RegistrationId="+RegistrationId)
        if (!TextUtils.isEmpty(RegistrationId)) {
            Logger.d(RegistrationId)
            responder.a(RegistrationId)
        }
    }
}
