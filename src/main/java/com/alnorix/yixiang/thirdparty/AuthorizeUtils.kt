/*
 * Signs the user in with WeChat through ShareSDK, then sends the WeChat profile to the backend's
 * bindWxAccount call, tied to an existing account when one is given. Control runs in this order:
 * check that WeChat is installed, register the listener, start authorization, read the profile in
 * onComplete, build a signed request, and send it on the io scheduler with the result handled on
 * the main thread. Whatever the server answers, the screen refreshes the bottom navigation, posts
 * LoginRegisterEvent and finishes the context, so callers must pass an Activity. Failures at each
 * earlier stage are only logged.
 */
package com.alnorix.yixiang.thirdparty

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.Toast
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.TimeUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import com.alnorix.yixiang.utils.refreshBottomNavigationView
import com.orhanobut.logger.Logger
import org.jetbrains.anko.runOnUiThread
import org.greenrobot.eventbus.EventBus

/**
 * When account is null, the "account" key is left out of the signed map, but null is still passed
 * to bindWxAccount.
 */
fun authorize(context: Context, account: String?) {
    //判断是否安装微信
    val iwxApi = WXAPIFactory.createWXAPI(context, null)
    // When WeChat is missing, only a toast is shown: no listener is registered and authorization
    // never starts.
    if (!iwxApi.isWXAppInstalled) {
        Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show()
    } else {
        //获取操作的平台
        val platform = ShareSDK.getPlatform(Wechat.NAME)
        platform.run {
            // The listener has to be set before authorize() at the end of this block, or the
            // callbacks below would not reach it.
            setPlatformActionListener(object : PlatformActionListener {
                @SuppressLint("CheckResult")
                override fun onComplete(platform1: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                    //登录成功后调用微信获取用户信息成功
                    try {
                        // The profile is read from the platform's stored database export, not from
                        // the hashMap argument; a parse failure is caught and logged below.
                        val jsonObject = JSON.parseObject(platform.db.exportData())
                        val apiService = ApiClient.getOrCreate(
                            context,
                            ApiService.config.apiHost
                        ).createService(ApiService::class.java)
                        // This map exists only to compute the signature and holds the same values
                        // that are passed positionally below; the timestamp goes to getSign
                        // separately and is not put in the map.
                        val hs = hashMapOf<String, String>()
                        account?.apply { hs["account"] = this }
                        val openid = jsonObject.getString("openid")
                        val unionid = jsonObject.getString("unionid")
                        val wxAccount = jsonObject.getString("nickname")
                        // For example, gender "0" sends sex "1", while "1", null or any other
                        // value sends "2".
                        val sex = if (jsonObject.getString("gender") == "0") "1" else "2"
                        val userPic = jsonObject.getString("icon")
                        hs["openId"] = openid
                        hs["unionId"] = unionid
                        hs["wxAccount"] = wxAccount
                        hs["sex"] = sex
                        hs["photo"] = userPic
                        // The same millisecond timestamp string is both signed and sent, so the
                        // two must come from this one value.
                        val timestamp = TimeUtils.getNowMills().toString()
                        val sign = EncryptUtils.getSign(hs, timestamp)
                        // If apiService is null, the NullPointerException thrown here is caught by
                        // the outer catch; errors from the request itself go to the subscribe
                        // error lambda instead.
                        apiService!!.bindWxAccount(
                            account,
                            openid,
                            unionid,
                            wxAccount,
                            sex,
                            userPic,
                            timestamp,
                            sign
                        ).run {
                            // The request runs on the io scheduler and the response is delivered
                            // on the Android main thread.
                            subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe({ strs ->
                                    strs.string().apply {
                                        Logger.d(this)
                                        val result = JSON.parseObject(this)
                                        val errno = result.getInteger("errno")
                                        val errmsg = result.getString("errmsg")
                                        // A missing errno, or any non-zero errno, counts as
                                        // failure and shows the server's errmsg. Both branches
                                        // then do the same refresh, event post and finish.
                                        if (errno == null || errno != 0) {
                                            context.runOnUiThread {
                                                val mToast = Toast.makeText(
                                                    context,
                                                    errmsg,
                                                    Toast.LENGTH_SHORT
                                                )
                                                mToast.show()
                                                refreshBottomNavigationView()
                                                // Subscribers registered on the default EventBus
                                                // receive this event on success and on failure
                                                // alike.
                                                EventBus.getDefault().post(LoginRegisterEvent())
                                                (context as Activity).finish()
                                            }
                                        } else {
                                            context.runOnUiThread {
                                                refreshBottomNavigationView()
                                                EventBus.getDefault().post(LoginRegisterEvent())
                                                (context as Activity).finish()
                                            }
                                        }
                                    }
                                }, { throwable ->
                                    Logger.e(throwable.message ?: throwable.toString())
                                })
                        }
                    } catch (e: Exception) {
                        // Failures while parsing the profile or building the request are logged at
                        // debug level only; the user gets no message.
                        Logger.d(e.message ?: e.toString())
                    }
                }

                // Only logs the error. When throwable is null, the message falls back to the
                // string "null".
                override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                    //登录失败后调用微信获取用户信息失败
                    Logger.e(throwable?.message ?: throwable.toString())
                }

                override fun onCancel(platform: Platform?, i: Int) {
                    //登录取消后调用微信获取用户信息取消
                    Logger.d("onCancel")
                }
            })
            //登陆微信
            authorize()
        }
    }
}
