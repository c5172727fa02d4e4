package com.alnorix.yixiang.base

import com.alibaba.fastjson.JSON
import d.a.d.d_2
import h.S
import java.io.IOException

/**
 * Opens coupon_click_url from "data" only when code is 0; a missing or other code does nothing. No
 * slotId is given, so pid stays empty.
 */
internal class CouponClickConsumer(private val activity: BaseActivity) : d_2<S> {

    @Throws(IOException::class)
    override fun accept(resultBody: S) {
        val response = resultBody.f()
        c.e.b.f_2.a(response)
        val responseJson = JSON.parseObject(response)
        val successCode = responseJson.getInteger("code")
        if (successCode != null && successCode == 0) {
            val data = responseJson.getJSONObject("data")
            val coupon = data.getString("coupon_click_url")
            activity.openTaobaoUrl(coupon,null)
        }
    }
}
