package com.alnorix.yixiang.jsbridge

import com.orhanobut.logger.Logger
import com.alibaba.fastjson.JSON
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

object ErrnoResponseConsumer : Consumer<ResponseBody> {

    override fun accept(response: ResponseBody) {
        // Expects a JSON object body; getIntValue gives 0 when "errno" is absent.
        val result = response.string()
        Logger.d(result)

        // The errno value is read but not acted on
        JSON.parseObject(result).getIntValue("errno")
    }
}
