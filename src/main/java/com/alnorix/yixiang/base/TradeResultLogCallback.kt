/*
 * Trade callback that only logs: each outcome is written to AlibcLogger under the tag MainActivity
 * and to Logger, and nothing is returned to the caller or shown to the user.
 */
package com.alnorix.yixiang.base

import com.orhanobut.logger.Logger
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.common.utils.AlibcLogger

/**
 * Same as TradeLogCallback, but also passes the failure message or result string to Logger.d.
 */
class TradeResultLogCallback internal constructor() : AlibcTradeCallback{
    override fun onFailure(code: Int, msg: String) {
        AlibcLogger.e("MainActivity", "code=" + code + ", msg=" + msg)
        Logger.d(msg)
    }

    override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
        AlibcLogger.i("MainActivity", "request success=" + tradeResult)
        Logger.d("tradeResult=" + tradeResult)
    }

}
