/*
 * Sets up a JS-bridge WebView backed by Tencent's X5 settings, much like the platform variant but
 * with extra layout and scrolling rules. Each constructor runs initWebView. It sets zoom, storage,
 * cache, geolocation, cookies, mixed content, plugins and the user agent suffix, and falls back to
 * cached pages with a toast when offline at that moment. Horizontal scrolling is suppressed in two
 * ways. The scroll bars, fading edges and extension scroll bars are disabled. onScrollChanged also
 * snaps every horizontal offset back to zero. Path names for storage come from the companion
 * constant.
 */
package com.alnorix.yixiang.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.gzsll.jsbridge.WVJBWebView
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.utils.TbsLog
import com.alnorix.yixiang.R

class X5WebView : WVJBWebView {

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(context: Context) {
        val webSettings = settings
        webSettings.allowFileAccess = true // 设置允许访问文件数据
        // NARROW_COLUMNS makes text columns fit the screen width where possible.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = false  //设置是否显示缩放按钮，默认false
        // The extension can be null; in that case only the standard view scroll-bar calls below
        // apply.
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false)
            x5WebViewExtension.setHorizontalScrollBarEnabled(false)
        }
        canScrollHorizontally(View.SCROLL_AXIS_NONE)
        isHorizontalScrollBarEnabled = false
        isHorizontalFadingEdgeEnabled = false
        setHorizontalScrollbarOverlay(false)
        // Paired with useWideViewPort, this zooms out so a wide page first appears scaled to fit
        // the view's width.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webSettings.savePassword = false // 隐藏保存密码提示框
        webSettings.displayZoomControls = false // 隐藏网页缩放控件
        webSettings.setSupportMultipleWindows(false) //不允许多窗口
        webSettings.setAppCacheEnabled(true) //设置应用缓存api是否可用
        webSettings.domStorageEnabled = true // 开启 DOM storage API 功能
        webSettings.javaScriptEnabled = true //支持js
        removeJavascriptInterface("searchBoxJavaBridge_")
        //在 Android 5.0 及以上版本，WebView 默认禁止三方 Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置此 WebView 的 Cookie 是否允许包含第三方 Cookie，即主框架的主机名与 URL 栏上的主机名不同的 Cookie。
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            //以兼容模式加载 HTTP 和 HTTPS 混合内容。
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        webSettings.setGeolocationEnabled(true)
        webSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        val appCacheDir = context.getDir("appcache", Context.MODE_PRIVATE)
        webSettings.setAppCachePath(appCacheDir.path)
        val databases = context.getDir("databases", Context.MODE_PRIVATE)
        webSettings.setDatabasePath(databases.path)
        val geolocation = context.getDir(GEOLOCATION_DIRECTORY, Context.MODE_PRIVATE)
        webSettings.setGeolocationDatabasePath(geolocation.path)
        // Plugins load only on demand rather than automatically.
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.userAgentString = webSettings.userAgentString + "VMCHybirdAPP-Android?version=" + AppUtils.getAppVersionName()

        val startTime = System.currentTimeMillis()
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - startTime))
        // Created first so the getInstance call on the next line has an instance to sync.
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()

        // Like the platform variant, this is checked once; LOAD_CACHE_ELSE_NETWORK then serves
        // cached copies, even expired ones, before the network.
        if (!NetworkUtils.isConnected()) {//没网时优先使用缓存
            val webSettings = settings
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            Toast.makeText(context, context.getString(R.string.net_error), Toast.LENGTH_SHORT).show()
        }
        // Over-scroll effects stay on vertically, even though horizontal movement is pinned
        // elsewhere.
        overScrollMode = View.OVER_SCROLL_ALWAYS
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Keeps the new vertical offset but forces the horizontal one to zero; e.g. a reported
        // change to l = 35, t = 400 is moved to (0, 400), so pages scroll only vertically.
        scrollTo(0, t)
    }

    /**
     * Every constructor applies the same configuration after the superclass is built, so views
     * made in code and views inflated from layouts behave the same.
     */
    constructor(context: Context) : super(context) {
        initWebView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initWebView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initWebView(context)
    }

    companion object {
        /**
         * Directory name passed to getDir for the geolocation database in initWebView.
         */
        private val GEOLOCATION_DIRECTORY = "geolocation"
    }
}
