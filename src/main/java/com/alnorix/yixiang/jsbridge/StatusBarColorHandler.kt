package com.alnorix.yixiang.jsbridge

import android.graphics.Color
import com.orhanobut.logger.Logger
import com.gzsll.jsbridge.WVJBWebView

internal class StatusBarColorHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback) {
        Logger.d(data.toString())
        // Only "#"-prefixed values are applied; the check is case-sensitive, so only exact
        // "#FFFFFF" is skipped.
        if (data != null && data.toString().startsWith("#") && data.toString() != "#FFFFFF") {
            try {
                com.githang.statusbar.StatusBarCompat.setStatusBarColor(jsMethod.activity, Color.parseColor(data.toString()), false)
            } catch (e: IllegalArgumentException) {
                // A value that is not a colour, such as "#12" or "#GGGGGG", leaves the bar as it is.
                Logger.e(e.toString())
            }
        }
    }

}
