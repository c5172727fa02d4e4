package com.alnorix.yixiang.network

import d.a.h_2
import h.S
import l.c.b_2
import l.c.d_2
import l.c.e_2
import l.c.i_2
import l.c.l_2
import l.c.p
import l.c.q

/**
 * Retrofit接口
 */
interface ApiService {

    companion object {
        /**
         * Gives callers a short path: ApiService.config.homePagePath.
         */
        val config = UrlConfig
    }

    /**
     * APP服务器配置
     */
    object UrlConfig {
        var apiKey = "YOUR_API_KEY"
        var apiSecret = "YOUR_API_SECRET"

        private val domainSuffix = ".mall.example"

        /**
         * These getters return fixed hosts. host is just an alias of appHost.
         */
        val appHost: String
            get() = "https://app.shop.example"

        val apiHost: String
            get() = "https://api.shop.example"

        val host: String
            get() = appHost

        /**
         * The page paths are built once, when UrlConfig is first initialized.
         */
        val homePagePath = appHost + "/pages/index/index"
        val brandPagePath = appHost + "/packageCps/brand/index"
        val vipPagePath = appHost + "/packageCps/vip/index"
        val circlePagePath = appHost + "/packageCps/circle/index"
        val myPagePath = appHost + "/packageCps/my/index"
        val loginPagePath = appHost + "/pages/login/index"
        /**
         * The path already carries a query string, so any extra parameter must be appended with &.
         */
        val orderPagePath = appHost + "/pages/order/index?isPush=1"
        val agreePagePath = appHost + "/pages/login/agree"
        val policyPagePath = appHost + "/pages/login/policy"

    }

    /**
     * platformId is fixed in the path. The result type is the same one VersionCheckConsumer
     * accepts.
     */
    @e_2("/basicdata/app/getLatestVersion?platformId=1")
    fun getLatestVersion(): h_2<S>

    /**
     * Only the endpoints marked this way send the X-Requested-isWEBAPP header.
     */
    @d_2
    @i_2("X-Requested-isWEBAPP: YES")
    @l_2("/openapi/zqcoupons/sendBindMobileVcode")
    fun sendBindMobileVcode(@b_2("mobile") account: String): h_2<S>

    /**
     * Signed calls take timestamp and sign from the caller. No signing happens in this interface.
     */
    @e_2("/user/GetUserInfo")
    fun getUserInfo(@q("timestamp") timestamp: String, @q("sign") sign: String): h_2<S>

    @e_2("/user/CheckIfRegistered")
    fun checkRegistered(@q("account") account: String, @q("timestamp") timestamp: String,
                        @q("sign") sign: String): h_2<S>

    @e_2("/touch/sendvcode")
    fun sendVerifyCode(@q("account") account: String, @q("biz") biz: String,
                       @q("timestamp") timestamp: String, @q("sign") sign: String): h_2<S>

    @d_2
    @i_2("X-Requested-isWEBAPP: YES")
    @l_2("/openapi/toauth/callback/{type}/callback")
    fun bindOauthCallback(@p("type") type: String,
                          @b_2("access_token") token: String, @b_2("openid") openid: String,
                          @b_2("mobile") mobile: String, @b_2("vcode") vcode: String): h_2<S>

    /**
     * Only openId, timestamp and sign are non-null. The other fields may be null.
     */
    @e_2("/user/appCallBackWx")
    fun wxCallback(@q("openId") openId: String, @q("unionId") unionId: String?,
                   @q("wxAccount") wxAccount: String?, @q("sex") sex: String?, @q("photo") photo: String?,
                   @q("timestamp") timestamp: String, @q("sign") sign: String): h_2<S>


    @d_2
    @l_2("/user/bindWXByAccount")
    fun bindWxAccount(@b_2("account") account: String, @b_2("openId") openId: String,
                      @b_2("unionId") unionId: String?, @b_2("wxAccount") wxAccount: String?, @b_2("sex") sex: String?, @b_2("photo") photo: String?,
                      @b_2("timestamp") timestamp: String, @b_2("sign") sign: String): h_2<S>

    @d_2
    @l_2("/user/RegisterByAccount")
    fun registerByAccount(@b_2("account") account: String, @b_2("biz") biz: String, @b_2("verifycode") verifycode: String,
                          @b_2("invitecode") invitecode: String, @b_2("openId") openId: String,
                          @b_2("unionId") unionId: String?, @b_2("wxAccount") wxAccount: String?,
                          @b_2("timestamp") timestamp: String, @b_2("sign") sign: String): h_2<S>

    /**
     * Wire keys differ from parameter names: nickName is sent as uid, and md5jiequ as skey.
     */
    @d_2
    @l_2("/user/callbackTaoBao")
    fun taoBaoCallback(@l.c.h_2("cookie") cookie: String,
                       @b_2("uid") nickName: String,
                       @b_2("skey") md5jiequ: String, @b_2("userId") userId: String,
                       @b_2("userNick") userNick: String, @b_2("accessToken") accessToken: String,
                       @b_2("refreshToken") refreshToken: String, @b_2("expiresIn") expiresIn: String,
                       @b_2("reExpiresIn") reExpiresIn: String,
                       @b_2("timestamp") timestamp: String, @b_2("sign") sign: String): h_2<S>

    @e_2("/user/CheckLogin")
    fun checkLogin(@q("timestamp") timestamp: String, @q("sign") sign: String): h_2<S>

    @d_2
    @i_2("X-Requested-isWEBAPP: YES")
    @l_2("/m/passport-reset_password-doreset.html")
    fun resetPassword(@b_2("account") account: String,
                      @b_2("vcode") vcode: String, @b_2("new_password") new_password: String,
                      @b_2("new_password1") new_password1: String): h_2<S>

    @d_2
    @l_2("/user/LoginByVerifyCode")
    fun loginByVerifyCode(@b_2("account") account: String, @b_2("biz") biz: String, @b_2("verifycode") verifycode: String,
                          @b_2("timestamp") timestamp: String, @b_2("sign") sign: String): h_2<S>

    /**
     * The parameter wstrcode is sent as taoWord, and userId as uid.
     */
    @e_2("/tkgoods/api/goods/getItemByTaoWord")
    fun getItemByTaoWord(@q("taoWord") wstrcode: String, @q("uid") userId: String, @q("timestamp") timestamp: String, @q("sign") sign: String): h_2<S>

    /**
     * The parameter wstrcode is sent as goodsId, and userId as relationId.
     */
    @e_2("/tkgoods/api/goods/gaoYongZhuanLian")
    fun getGoodsRelation(@q("goodsId") wstrcode: String, @q("relationId") userId: String, @q("timestamp") timestamp: String, @q("sign") sign: String): h_2<S>

}
