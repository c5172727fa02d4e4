/*
 * Declares the Retrofit endpoints and the page URLs the app loads in its WebViews. UrlConfig,
 * reached through the companion's config, holds the key pair, the two hosts and the page paths
 * built from appHost. Each endpoint returns an Observable of the raw ResponseBody and leaves JSON
 * parsing to the caller, as VersionCheckConsumer does. Eleven of the fifteen endpoints also take a
 * timestamp and sign pair.
 */
package com.alnorix.yixiang.network

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit接口
 */
interface ApiService {

    /**
     * Gives callers ApiService.config as a short handle to the UrlConfig singleton.
     */
    companion object {
        val config = UrlConfig
    }

    /**
     * APP服务器配置
     */
    object UrlConfig {
        /**
         * The key pair is held as mutable vars so callers can replace it at runtime.
         */
        var apiKey = "YOUR_API_KEY"
        var apiSecret = "YOUR_API_SECRET"

        private val domainSuffix = ".mall.example"

        /**
         * These getters return the given hosts unless the system properties yixiang.appHost and
         * yixiang.apiHost override them. host is just an alias of appHost.
         */
        val appHost: String
            get() = System.getProperty("yixiang.appHost", "https://app.shop.example")

        val apiHost: String
            get() = System.getProperty("yixiang.apiHost", "https://api.shop.example")

        val host: String
            get() = appHost

        /**
         * These paths are computed once, when UrlConfig is first initialized. A yixiang.appHost
         * property set after that changes appHost but not these URLs.
         */
        val homePagePath = appHost + "/pages/index/index"
        val brandPagePath = appHost + "/packageCps/brand/index"
        val vipPagePath = appHost + "/packageCps/vip/index"
        val circlePagePath = appHost + "/packageCps/circle/index"
        val myPagePath = appHost + "/packageCps/my/index"
        val loginPagePath = appHost + "/pages/login/index"
        /**
         * The order page URL carries a fixed isPush=1 query parameter.
         */
        val orderPagePath = appHost + "/pages/order/index?isPush=1"
        val agreePagePath = appHost + "/pages/login/agree"
        val policyPagePath = appHost + "/pages/login/policy"

    }

    /**
     * The platform filter is fixed in the path. Leading slashes make every endpoint path resolve
     * from the root of Retrofit's base URL host.
     */
    @GET("/basicdata/app/getLatestVersion?platformId=1")
    fun getLatestVersion(): Observable<ResponseBody>

    /**
     * Form-encoded body with a fixed X-Requested-isWEBAPP header; bindOauthCallback and
     * resetPassword send the same header.
     */
    @FormUrlEncoded
    @Headers("X-Requested-isWEBAPP: YES")
    @POST("/openapi/zqcoupons/sendBindMobileVcode")
    fun sendBindMobileVcode(@Field("mobile") account: String): Observable<ResponseBody>

    /**
     * Signed request: timestamp and sign travel as query parameters supplied by the caller.
     */
    @GET("/user/GetUserInfo")
    fun getUserInfo(@Query("timestamp") timestamp: String, @Query("sign") sign: String): Observable<ResponseBody>

    @GET("/user/CheckIfRegistered")
    fun checkRegistered(@Query("account") account: String, @Query("timestamp") timestamp: String,
                        @Query("sign") sign: String): Observable<ResponseBody>

    @GET("/touch/sendvcode")
    fun sendVerifyCode(@Query("account") account: String, @Query("biz") biz: String,
                       @Query("timestamp") timestamp: String, @Query("sign") sign: String): Observable<ResponseBody>

    /**
     * type fills the {type} segment of the path. Retrofit drops a null token or openid from the
     * form body.
     */
    @FormUrlEncoded
    @Headers("X-Requested-isWEBAPP: YES")
    @POST("/openapi/toauth/callback/{type}/callback")
    fun bindOauthCallback(@Path("type") type: String?,
                          @Field("access_token") token: String?, @Field("openid") openid: String?,
                          @Field("mobile") mobile: String, @Field("vcode") vcode: String): Observable<ResponseBody>

    /**
     * Nullable query values such as unionId or photo are omitted from the URL when null.
     */
    @GET("/user/appCallBackWx")
    fun wxCallback(@Query("openId") openId: String, @Query("unionId") unionId: String?,
                   @Query("wxAccount") wxAccount: String?, @Query("sex") sex: String?, @Query("photo") photo: String?,
                   @Query("timestamp") timestamp: String, @Query("sign") sign: String): Observable<ResponseBody>


    /**
     * Sends the same profile fields as wxCallback, plus account, as a signed form body instead of
     * query parameters.
     */
    @FormUrlEncoded
    @POST("/user/bindWXByAccount")
    fun bindWxAccount(@Field("account") account: String?, @Field("openId") openId: String,
                      @Field("unionId") unionId: String?, @Field("wxAccount") wxAccount: String?, @Field("sex") sex: String?, @Field("photo") photo: String?,
                      @Field("timestamp") timestamp: String, @Field("sign") sign: String): Observable<ResponseBody>

    /**
     * The nullable openId, unionId and wxAccount fields are omitted from the form when null.
     */
    @FormUrlEncoded
    @POST("/user/RegisterByAccount")
    fun registerByAccount(@Field("account") account: String, @Field("biz") biz: String, @Field("verifycode") verifycode: String,
                          @Field("invitecode") invitecode: String, @Field("openId") openId: String?,
                          @Field("unionId") unionId: String?, @Field("wxAccount") wxAccount: String?,
                          @Field("timestamp") timestamp: String, @Field("sign") sign: String): Observable<ResponseBody>

    /**
     * The cookie header is supplied per call. A null cookie sends no header, and null optional
     * fields are left out of the form.
     */
    @FormUrlEncoded
    @POST("/user/callbackTaoBao")
    fun taoBaoCallback(@retrofit2.http.Header("cookie") cookie: String?,
                       @Field("uid") uid: String?,
                       @Field("skey") skey: String?, @Field("userId") userId: String,
                       @Field("userNick") userNick: String, @Field("accessToken") accessToken: String,
                       @Field("refreshToken") refreshToken: String?, @Field("expiresIn") expiresIn: String,
                       @Field("reExpiresIn") reExpiresIn: String?,
                       @Field("timestamp") timestamp: String, @Field("sign") sign: String): Observable<ResponseBody>

    @GET("/user/CheckLogin")
    fun checkLogin(@Query("timestamp") timestamp: String, @Query("sign") sign: String): Observable<ResponseBody>

    /**
     * Takes the new password twice, as new_password and new_password1, with no timestamp or sign.
     */
    @FormUrlEncoded
    @Headers("X-Requested-isWEBAPP: YES")
    @POST("/m/passport-reset_password-doreset.html")
    fun resetPassword(@Field("account") account: String,
                      @Field("vcode") vcode: String, @Field("new_password") new_password: String,
                      @Field("new_password1") new_password1: String): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("/user/LoginByVerifyCode")
    fun loginByVerifyCode(@Field("account") account: String, @Field("biz") biz: String, @Field("verifycode") verifycode: String,
                          @Field("timestamp") timestamp: String, @Field("sign") sign: String): Observable<ResponseBody>

    /**
     * uid may be null, in which case the query omits it.
     */
    @GET("/tkgoods/api/goods/getItemByTaoWord")
    fun getItemByTaoWord(@Query("taoWord") taoWord: String, @Query("uid") uid: String?, @Query("timestamp") timestamp: String, @Query("sign") sign: String): Observable<ResponseBody>

    /**
     * Both ids are required query values alongside the signed timestamp pair.
     */
    @GET("/tkgoods/api/goods/gaoYongZhuanLian")
    fun getGoodsRelation(@Query("goodsId") goodsId: String, @Query("relationId") relationId: String, @Query("timestamp") timestamp: String, @Query("sign") sign: String): Observable<ResponseBody>

}
