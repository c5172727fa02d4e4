package com.alnorix.yixiang.jsbridge

import android.content.Intent
import c.e.b.f_2
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.MainActivity

internal class SwitchTabHandler(private val jsMethod: JsMethod) : WVJBWebView.c_2 {

    override fun a(data: Any, callback: WVJBWebView.d_2) {
        f_2.a(jsMethod.isFragmentHost + data.toString())
        val intent = Intent(jsMethod.context, MainActivity::class.java)
        // The data text goes to MainActivity unchanged under "switchData"; data is never null
        // here.
        intent.putExtra("switchData", data.toString())
        jsMethod.context.startActivity(intent)
    }

}
