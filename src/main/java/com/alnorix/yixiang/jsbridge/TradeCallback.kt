/*
 * Receives trade outcomes from the Alibc trade SDK and logs both under the "MainActivity" tag.
 * Only a failure with code -1 also shows its message as a short toast in JsMethod's context.
 */
package com.alnorix.yixiang.jsbridge

import android.widget.Toast
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.common.utils.AlibcLogger

class TradeCallback(private val jsMethod: JsMethod) : AlibcTradeCallback {

    override fun onFailure(code: Int, msg: String) {
        AlibcLogger.e("MainActivity", "code=$code, msg=$msg")
        if (code == -1) {
            Toast.makeText(jsMethod.context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
        AlibcLogger.i("MainActivity", "request success=$tradeResult")
    }

}
