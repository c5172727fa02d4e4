/*
 * An Alibc trade callback. Failures are logged to both AlibcLogger and Logger; successes are only
 * logged.
 */
package com.alnorix.yixiang.jsbridge

import android.widget.Toast
import com.orhanobut.logger.Logger
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.common.utils.AlibcLogger

class TaobaoAuthTradeCallback (private val jsMethod: JsMethod) :
    AlibcTradeCallback {
    override fun onFailure(code: Int, msg: String) {
        AlibcLogger.e("MainActivity", "code=$code, msg=$msg")
        Logger.d(msg)
        // Only failure code -1 shows its message as a short toast on JsMethod's context; other
        // codes are only logged.
        if (code == -1) {
            Toast.makeText(jsMethod.context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
        AlibcLogger.i("MainActivity", "request success=$tradeResult")
        Logger.d("tradeResult=$tradeResult")
    }
}
