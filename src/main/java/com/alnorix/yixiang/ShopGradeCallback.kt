/*
 * Parses the user-info response and retitles the shop tab. It shows "赚钱" only when errno is 0 and
 * data.grade equals 2, and "成为店主" in every other case.
 */
package com.alnorix.yixiang

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

class ShopGradeCallback(private val activity: MainActivity) : Consumer<ResponseBody> {
    override fun accept(responseBody: ResponseBody) {
        val responseStr = responseBody.string()
        Logger.d(responseStr)
        val jsonObject = JSON.parseObject(responseStr)
        val code = jsonObject.getInteger("errno")
        // A missing errno gives null, which is not 0, so it also takes the "成为店主" branch.
        if (code != 0) {
            Logger.d("123成为店主")
            activity.setShopTabTitle("成为店主")
        } else {
            val data = jsonObject.getJSONObject("data")
            val grade = data["grade"]
            // grade is an untyped value, so it matches only a numeric 2; for example, the string
            // "2" falls through to "成为店主".
            if (grade == 2)
                activity.setShopTabTitle("赚钱")
            else
                activity.setShopTabTitle("成为店主")
        }
    }
}
