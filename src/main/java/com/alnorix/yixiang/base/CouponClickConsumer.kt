/*
 * Handles the goods-relation response: only when code is 0 does it take data.coupon_click_url and
 * open it through openTaobaoUrl with no slot id; any other or missing code stops after logging.
 */
package com.alnorix.yixiang.base

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import java.io.IOException

internal class CouponClickConsumer(private val activity: BaseActivity) : Consumer<ResponseBody> {

    @Throws(IOException::class)
    override fun accept(resultBody: ResponseBody) {
        // string() reads the body, so it is read once here and the text is reused for logging and
        // parsing.
        val response = resultBody.string()
        Logger.d(response)
        val responseJson = JSON.parseObject(response)
        val successCode = responseJson.getInteger("code")
        if (successCode != null && successCode == 0) {
            val data = responseJson.getJSONObject("data")
            val coupon = data.getString("coupon_click_url")
            activity.openTaobaoUrl(coupon,null)
        }
    }
}
