/*
 * Sets up the platform WebView for hybrid pages when any constructor runs. It turns on JavaScript,
 * DOM storage, the app cache, geolocation and file access. On Lollipop and later it also accepts
 * third-party cookies and loads mixed content in compatibility mode. Cache, database and
 * geolocation data go to private app directories. The user agent gets an app marker and version
 * appended, and cookies are synced. If there is no network at that moment, it prefers cached pages
 * and shows a toast.
 */
package com.alnorix.yixiang.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.tencent.smtt.utils.TbsLog
import com.alnorix.yixiang.R

class SystemWebView : WebView {


    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(context: Context) {
        val webSettings = settings
        val GEOLOCATION_DIRECTORY = "geolocation"
        webSettings.allowFileAccess = true // 设置允许访问文件数据
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = false  //设置是否显示缩放按钮，默认false
        webSettings.savePassword = false // 隐藏保存密码提示框
        webSettings.displayZoomControls = false // 隐藏网页缩放控件
        webSettings.useWideViewPort = true //将图片调整到适合webview的大小
        webSettings.setSupportMultipleWindows(false) //不允许多窗口
        webSettings.setAppCacheEnabled(true) //设置应用缓存api是否可用
        webSettings.domStorageEnabled = true // 开启 DOM storage API 功能
        webSettings.javaScriptEnabled = true //支持js
        // Drops any JavaScript interface registered under this name, since JavaScript is enabled
        // just above.
        removeJavascriptInterface("searchBoxJavaBridge_")
        //在 Android 5.0 及以上版本，WebView 默认禁止三方 Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置此 WebView 的 Cookie 是否允许包含第三方 Cookie，即主框架的主机名与 URL 栏上的主机名不同的 Cookie。
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            //以兼容模式加载 HTTP 和 HTTPS 混合内容。
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings.setGeolocationEnabled(true)
        // Long.MAX_VALUE leaves the app cache with no practical size limit.
        webSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        // getDir creates each private directory if it does not exist yet, so the paths passed to
        // the settings are valid.
        val appCacheDir = context.getDir("appcache", Context.MODE_PRIVATE)
        webSettings.setAppCachePath(appCacheDir.path)
        val databases = context.getDir("databases", Context.MODE_PRIVATE)
        webSettings.setDatabasePath(databases.path)
        val geolocation = context.getDir(GEOLOCATION_DIRECTORY, Context.MODE_PRIVATE)
        webSettings.setGeolocationDatabasePath(geolocation.path)

        // The marker and the version from AppUtils.getAppVersionName() are appended with no separating space.
        webSettings.userAgentString = webSettings.userAgentString + "VMCHybirdAPP-Android?version=" + AppUtils.getAppVersionName()

        val startTime = System.currentTimeMillis()
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - startTime))
        // createInstance must run before getInstance, which otherwise throws
        // IllegalStateException.
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()

        // Checked only once, at construction; if the view was built while online, the cache mode
        // stays at its default even if the network drops later.
        if (!NetworkUtils.isConnected()) {//没网时优先使用缓存
            val webSettings = settings
            // LOAD_CACHE_ELSE_NETWORK serves cached copies even when they are expired, and goes to
            // the network only when nothing is cached.
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            Toast.makeText(context, context.getString(R.string.net_error), Toast.LENGTH_SHORT).show()
        }
    }

    constructor(context: Context) : super(context) {
        initWebView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initWebView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initWebView(context)
    }
}
