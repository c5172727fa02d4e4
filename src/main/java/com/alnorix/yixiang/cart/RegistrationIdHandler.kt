package com.alnorix.yixiang.cart

import android.text.TextUtils

import c.e.a.g_2
import c.e.b.f_2

import com.gzsll.jsbridge.WVJBWebView

object RegistrationIdHandler: WVJBWebView.c_2
{
    override fun a(data: Any?, responder: WVJBWebView.d_2) {
        f_2.a("回掉Jpushid="+"RegistrationId=")
        // Defaults to null when no RegistrationId has been stored.
        val RegistrationId = g_2.a("RegistrationId", null)
        f_2.a("回掉Jpushid="+"RegistrationId="+RegistrationId)
        // With a null or empty id the responder is never called, so the page's callback gets no
        // reply.
        if (!TextUtils.isEmpty(RegistrationId)) {
            f_2.a(RegistrationId)
            responder.a(RegistrationId)
        }
    }
}
