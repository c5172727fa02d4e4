/*
 * Builds one process-wide OkHttp client with a Retrofit instance and hands out Retrofit service
 * implementations from it. getOrCreate() constructs the single instance with double-checked
 * locking. The constructor sets up a 10 MB disk cache, logging, timeouts, TLS checked by the
 * platform trust manager and two application interceptors, then wraps the client in Retrofit with
 * Gson conversion and RxJava2 call adapters. Each request passes through CookieInterceptor, then
 * PassThroughInterceptor, and then the logging network interceptor.
 */
package com.alnorix.yixiang.network

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.orhanobut.hawk.Hawk

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.tencent.smtt.sdk.CookieManager
import com.alnorix.yixiang.utils.getAppendUid

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.Cache

import java.io.File
import java.io.IOException
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.Retrofit

class ApiClient private constructor(private val context: Context, private val baseUrl: String) {
    /**
     * This value is applied to both the connect and read timeouts, while the write timeout stays
     * at OkHttp's default.
     */
    private val timeoutSeconds: Long = 60

    private var httpCache: Cache? = null
    private var cacheDir: File? = null

    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null

    init {
        if (this.cacheDir == null) {
            // Responses are cached in the "app_cache" subfolder of the app's cache directory.
            this.cacheDir = File(context.cacheDir, "app_cache")
        }
        try {
            if (this.httpCache == null) {
                // The maximum size is 10 * 1024 * 1024 = 10,485,760 bytes.
                this.httpCache = Cache(this.cacheDir ?: throw NullPointerException(), (10 * 1024 * 1024).toLong())
            }
        } catch (e: Exception) {
            // On failure httpCache stays null, and builder.cache(null) below then leaves the
            // client without a response cache.
            Log.e("OKHttp", "Could not create http cache", e)
        }

        val cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context))

        // 创建 OkHttpClient
        val builder = OkHttpClient.Builder()

        // 设置日志拦截器
        val logging = okhttp3.logging.HttpLoggingInterceptor().apply {
            setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC)
        }
        // As a network interceptor it sees the request after CookieInterceptor has run. BASIC logs
        // only the request and response lines, not headers or bodies.
        builder.addNetworkInterceptor(logging)

        // 设置 okhttp 参数
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        builder.cache(httpCache)
        builder.sslSocketFactory(createSslSocketFactory(), PlatformTrustManager())
        // Application interceptors run in the order they are added, so CookieInterceptor runs
        // before PassThroughInterceptor.
        builder.addInterceptor(CookieInterceptor(context))
        builder.addInterceptor(PassThroughInterceptor(context))
        okHttpClient = builder.build()

        // 创建 Retrofit
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.client((this.okHttpClient ?: throw NullPointerException()))
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // If the base URL has path segments, Retrofit requires it to end in "/", otherwise build()
        // throws IllegalArgumentException.
        retrofitBuilder.baseUrl(baseUrl)

        retrofit = retrofitBuilder.build()
    }


    /**
     * Throws RuntimeException for a null class; otherwise Retrofit.create() returns a proxy that
     * implements the interface's declared endpoints.
     */
    fun <T> createService(service: Class<T>?): T? {
        if (service == null) {
            throw RuntimeException("Api service is null!")
        } else {
            if (retrofit != null) return retrofit!!.create(service)
            return null
        }
    }

    private fun createSslSocketFactory(): SSLSocketFactory? {
        try {
            // Create a trust manager that validates certificate chains against the platform's trusted CAs
            val trustManagers = arrayOf<TrustManager>(PlatformTrustManager())
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, null)
            // Create an ssl socket factory with that trust manager
            return sslContext.getSocketFactory()
        } catch (e: Exception) {
        }

        // Reached only when setting up the TLS context throws, and the exception is discarded.
        return null
    }

    /**
     * Delegates every check to the system default X509 trust manager, so certificate chains are
     * accepted or rejected by the platform's CA store.
     */
    inner class PlatformTrustManager: X509TrustManager {
        private val platformManager: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).let { factory ->
                factory.init(null as KeyStore?)
                // init(null) loads the platform's default trust store, and first() throws
                // NoSuchElementException if the factory offers no X509TrustManager.
                factory.trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        override fun checkClientTrusted(x509Certificates: Array<X509Certificate>, s: String) {
            platformManager.checkClientTrusted(x509Certificates, s)
        }
        override fun checkServerTrusted(x509Certificates: Array<X509Certificate>, s: String) {
            platformManager.checkServerTrusted(x509Certificates, s)
        }
        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return platformManager.acceptedIssuers
        }
    }

    inner class PassThroughInterceptor(context: Context) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {

            val request = chain.request()
            // Forwards the request unchanged.
            return chain.proceed(request)
        }
    }

    // Sends the WebView's cookies when they carry the uid, otherwise the stored uid cookie if a uid is known
    inner class CookieInterceptor(context: Context) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {


            val request = chain.request()
            val requestBuilder = request.newBuilder()
            val uid = Hawk.get<String>("uid")
            val cookieManager = CookieManager.getInstance()
            val cookieStr = cookieManager.getCookie(ApiService.config.host)
            // contains("uid") is a substring test, so a cookie string such as "guid=1" also
            // matches and skips the stored-uid fallback.
            if(cookieStr!=null&&cookieStr.contains("uid")){
                requestBuilder.addHeader("Cookie", cookieStr)
            }else{
                if (uid!=null){
                    // Uses the ApiClient's constructor context, not the interceptor's own
                    // parameter. The !! throws NullPointerException if getAppendUid() returns
                    // null.
                    requestBuilder.addHeader("Cookie", getAppendUid(this@ApiClient.context, ApiService.config.host)!!)
                }
            }
            // addHeader appends rather than replaces, so a Cookie header already on the request
            // stays alongside the added one.
            return chain.proceed(requestBuilder.build())
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ApiClient? = null

        /**
         * Only the first call's context and baseUrl are used, and later calls return the existing
         * client even when given a different baseUrl.
         */
        fun getOrCreate(context: Context, baseUrl: String): ApiClient {
            if (instance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a client. @Volatile makes the assigned instance visible to other
                // threads.
                synchronized(ApiClient::class) {
                    if (instance == null) {
                        instance = ApiClient(context, baseUrl)
                    }
                }
            }
            return instance ?: throw NullPointerException()
        }
    }
}
