/*
 * Receives the result of the Taobao login that AuthMessageHandler shows; a failure is only logged.
 * On success it reads the user id, nick, access token and expiry from the login session and opens
 * the Taobao authorization page through JsMethod. It then reports the session to the server in a
 * signed request.
 */
package com.alnorix.yixiang.jsbridge

import android.annotation.SuppressLint
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.blankj.utilcode.util.TimeUtils
import com.tencent.smtt.sdk.CookieManager
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import com.orhanobut.logger.Logger
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class AuthLoginCallback(  val outer: AuthMessageHandler,  val login: AlibcLogin) : AlibcLoginCallback {

    override fun onFailure(code: Int, msg: String?) {
       Logger.e("123淘宝授权失败=" + msg!!)
    }

    @SuppressLint("CheckResult")
    override fun onSuccess(code: Int, s: String?, ss: String?) {
        val instance = AlibcLogin.getInstance()
        Logger.d("淘宝授权成功" + instance.session.toString())
        val userId = login.session.userid
        val userNick = login.session.nick
        val topAccessToken = login.session.topAccessToken
        val topExpireTime = login.session.topExpireTime
        outer.jsMethod.openTaobaoAuth()
        val api = ApiClient.getOrCreate(outer.jsMethod.context, ApiService.config.apiHost).createService(ApiService::class.java)
        val params = HashMap<String, String>()
        params["userId"] = userId
        params["userNick"] = userNick
        params["accessToken"] = topAccessToken
        params["expiresIn"] = topExpireTime

        // uid and skey come from Hawk, where JsMethod.logout deletes them. They join the signed
        // params only when uid is set, so a signed-out user is signed over the four session fields
        // alone.
        val uid = Hawk.get<String>("uid")
        val skey = Hawk.get<String>("skey")
        if (uid != null) {
            params["uid"] = uid
            params["skey"] = skey
        }
        val cookie = CookieManager.getInstance().getCookie(ApiService.config.host)
        // This one timestamp is both sent and fed to getSign. Creating a second one for the
        // request would let the two differ.
        val timStamp = TimeUtils.getNowMills().toString()

        val sign = EncryptUtils.getSign(params, timStamp)
        // The request is made on the IO scheduler and delivered on the main thread. Replies go to
        // ErrnoResponseConsumer and errors to ErrorLogConsumer.
        api!!.taoBaoCallback(
            cookie, uid, skey, userId, userNick, topAccessToken,
            null, topExpireTime, null, timStamp, sign
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ErrnoResponseConsumer, ErrorLogConsumer)
    }//成功
}
