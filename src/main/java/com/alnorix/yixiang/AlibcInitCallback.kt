/*
 * Logs the result of the Baichuan trade SDK's asynchronous init, with the error code and message
 * when it fails.
 */
package com.alnorix.yixiang

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.orhanobut.logger.Logger

class AlibcInitCallback : AlibcTradeInitCallback {
    /**
     * 初始化失败
     */
    override fun onFailure(code: Int, msg: String) {
        Logger.d("阿里百川AlibcTradeSDK 初始化失败code=$code" + "msg=" + msg)
    }

    /**
     * 初始化成功
     */
    override fun onSuccess() {
        Logger.d("阿里百川AlibcTradeSDK 初始化成功")
    }
}
