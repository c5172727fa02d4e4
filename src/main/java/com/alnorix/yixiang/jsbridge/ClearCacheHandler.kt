/*
 * Asks the user, in a MaterialDialog built on jsMethod's context, whether to clear the cache. Only
 * the positive button clears all cache through DataCleanManager, shows a toast and answers "true"
 * to the page. Declining sends no answer. handle() returns before the user chooses, so the
 * callback is only dereferenced after agreement.
 */
package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger
import com.afollestad.materialdialogs.MaterialDialog
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.utils.DataCleanManager
import com.alnorix.yixiang.utils.showToasts

internal class ClearCacheHandler(
    jsMethod: JsMethod
) : WVJBWebView.Handler {

    private val jsMethod: JsMethod = jsMethod

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        val dialog = MaterialDialog(jsMethod.context)
        dialog.show {
            title(R.string.clear_cache_title)
            message(R.string.clear_cache_content)

            positiveButton(R.string.agree)
            negativeButton(R.string.disagree)
            positiveButton {
                DataCleanManager.clearAllCache(context)
                context.showToasts("清理成功")
                Logger.d("开始回掉")
                callback!!.a("true")
            }
        }
    }
}
