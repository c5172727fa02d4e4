package com.alnorix.yixiang.jsbridge

import c.e.b.f_2
import com.afollestad.materialdialogs.MaterialDialog
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.utils.DataCleanManager
import com.alnorix.yixiang.utils.showToasts

internal class ClearCacheHandler(
    jsMethod: JsMethod
) : WVJBWebView.c_2 {

    private val jsMethod: JsMethod = jsMethod

    override fun a(data: Any?, callback: WVJBWebView.d_2?) {
        val dialog = MaterialDialog(jsMethod.context)
        dialog.show {
            title(R.string.clear_cache_title)
            message(R.string.clear_cache_content)

            positiveButton(R.string.agree)
            negativeButton(R.string.disagree)
            // This second positiveButton call adds the click action; the earlier one only set the
            // label. The cache is cleared and "true" returned only on confirm; declining sends
            // nothing back.
            positiveButton {
                DataCleanManager.clearAllCache(context)
                showToasts(context, "清理成功")
                f_2.a("开始回掉")
                callback!!.a("true")
            }
        }
    }
}
