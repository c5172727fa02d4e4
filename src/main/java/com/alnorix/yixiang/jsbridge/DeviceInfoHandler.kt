package com.alnorix.yixiang.jsbridge

import com.blankj.utilcode.util.b_2
import com.gzsll.jsbridge.WVJBWebView

internal object DeviceInfoHandler : WVJBWebView.c_2 {
    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        // Answers immediately with b_2.c(); a callback must be supplied.
        callback!!.a(b_2.c())
    }
}
