/*
 * Handles the login-check response with two independent checks. An errno of 0 starts getUserInfo
 * for the same goodsId. Any code field opens LoginActivity for result 100 with a slide animation.
 */
package com.alnorix.yixiang.base

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import java.io.IOException

internal class LoginCheckConsumer (private val activity: BaseActivity, private val goodsId:
String):  Consumer<ResponseBody> {
    @Throws(IOException::class)
    override  fun accept(resultBody: ResponseBody) {
        val response = resultBody.string()
        Logger.d(response)
        val responseJson = JSON.parseObject(response)

        val errno = responseJson.getInteger("errno")
        // A missing errno or any non-zero value skips the user-info request.
        if (errno != null && errno ==0) {
            activity.getUserInfo(goodsId)

        }
        // code is read as a string, so any value, even "0", opens login. {"errno":0} only requests
        // user info; {"errno":0,"code":1} does both.
        val successCode = responseJson.getString("code")
        if (successCode != null) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("isFromBottomBar", true)
            activity.startActivityForResult(intent, 100)
            activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
        }

    }
}
