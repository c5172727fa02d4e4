/*
 * Trade callback that writes failures, with code and message, as errors and successful results as
 * info to AlibcLogger under the tag MainActivity; it does nothing else.
 */
package com.alnorix.yixiang.base

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.common.utils.AlibcLogger

class TradeLogCallback internal constructor() : AlibcTradeCallback{
    override fun onFailure(code: Int, msg: String) {
        AlibcLogger.e("MainActivity", "code=" + code + ", msg=" + msg)
    }

    override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
        AlibcLogger.i("MainActivity", "request success=" + tradeResult)
    }

}
