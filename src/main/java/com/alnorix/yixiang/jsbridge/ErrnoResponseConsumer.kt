package com.alnorix.yixiang.jsbridge

import c.e.b.f_2
import com.alibaba.fastjson.JSON
import d.a.d.d_2
import h.S

object ErrnoResponseConsumer : d_2<S> {

    override fun accept(response: S) {
        // Expects a JSON object body; getIntValue gives 0 when "errno" is absent.
        val result = response.f()
        f_2.a(result)

        // The errno value is read but not acted on
        JSON.parseObject(result).getIntValue("errno")
    }
}
