/*
 * Logs the whole response body at debug level, reading it out once.
 */
package com.alnorix.yixiang.base

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

internal object ResponseLogConsumer: Consumer<ResponseBody>
{
    override fun accept(response: ResponseBody)
    {
        com.orhanobut.logger.Logger.d(response.string())
    }

}
