package com.alnorix.yixiang.base

import c.e.b.f_2
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.common.utils.AlibcLogger

/**
 * Same as TradeLogCallback, but also passes the failure message or result string to f_2.a.
 */
class TradeResultLogCallback internal constructor() : AlibcTradeCallback{
    override fun onFailure(code: Int, msg: String) {
        AlibcLogger.e("MainActivity", "code=" + code + ", msg=" + msg)
        f_2.a(msg)
    }

    override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
        AlibcLogger.i("MainActivity", "request success=" + tradeResult)
        f_2.a("tradeResult=" + tradeResult)
    }

}
