package com.alnorix.yixiang.jsbridge

import android.graphics.Color
import c.e.b.f_2
import com.gzsll.jsbridge.WVJBWebView

internal class StatusBarColorHandler(private val jsMethod: JsMethod) : WVJBWebView.c_2 {

    override fun a(data: Any?, callback: WVJBWebView.d_2) {
        f_2.a(data.toString())
        // Only "#"-prefixed values are applied; the check is case-sensitive, so only exact
        // "#FFFFFF" is skipped.
        if (data != null && data.toString().startsWith("#") && data.toString() != "#FFFFFF") {
            com.githang.statusbar.f_2.a(jsMethod.activity, Color.parseColor(data.toString()), false)
        }
    }

}
