/*
 * Receives the Taobao login result, and failure is only logged. On success it tells the activity
 * to open Taobao auth. It then reports the session's user ID, nick, access token and expiry, plus
 * the stored uid and skey, to the backend's Taobao callback. The report is signed over those
 * parameters and a millisecond timestamp; the reply is logged and errors go to
 * TaobaoCallbackErrorConsumer.
 */
package com.alnorix.yixiang.base

import android.annotation.SuppressLint
import com.blankj.utilcode.util.TimeUtils
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.tencent.smtt.sdk.CookieManager
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TaobaoLoginCallback internal constructor(private val outer: RelationIdConsumer, private val alibcLogin: AlibcLogin) : AlibcLoginCallback {
    override fun onFailure(code: Int, msg: String?) {
        // msg must be non-null; the !! throws on a null message.
        Logger.e("123淘宝授权失败=" + msg!!)
    }

    @SuppressLint("CheckResult")
    override fun onSuccess(code: Int, openId: String?, userNick: String?) {
        val login = AlibcLogin.getInstance()
        Logger.d("淘宝授权成功" + login.session.toString())
        outer.activity.openTaobaoAuth()


        val userId = alibcLogin.session.userid//用户id
        val nick = alibcLogin.session.nick//用户昵称
        val accessToken = alibcLogin.session.topAccessToken
        val perid = alibcLogin.session.topExpireTime//accessToken有效期
        val tbLogin = ApiClient.getOrCreate(outer.activity, ApiService.config.apiHost).createService(ApiService::class.java)
        val params = HashMap<String, String>()
        params["userId"] = userId
        params["userNick"] = nick
        params["accessToken"] = accessToken
        params["expiresIn"] = perid
        var uid = Hawk.get<String>("uid")
        var skey = Hawk.get<String>("skey")
        // uid and skey are added to the signed set only when a uid is stored; without one, the
        // sign covers the four session fields alone.
        if (uid != null) {
            params["uid"] = uid

            params["skey"] = skey

        }

        // The cookie stored for the configured host is sent with the report.
        val cookie = CookieManager.getInstance().getCookie(ApiService.config.host)
        val timeStamp = TimeUtils.getNowMills().toString()
        // The same timeStamp goes into the sign and into the request.
        val encryptSign = EncryptUtils.getSign(params, timeStamp)

        // Subscribes on io and observes on main; the reply is only logged, errors go to
        // TaobaoCallbackErrorConsumer.
        tbLogin!!.taoBaoCallback(cookie, uid, skey, userId, nick, accessToken, null, perid, null, timeStamp, encryptSign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseLogConsumer, TaobaoCallbackErrorConsumer)


    }

}
