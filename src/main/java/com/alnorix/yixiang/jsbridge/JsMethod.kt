/*
 * Connects a hybrid web page to native features. The init block registers named handlers on the
 * given web view and asks for storage permission; each handler gets this object so it can reach
 * the activity, the fragment and the helpers here. Those helpers send permission requests and the
 * scanner launch to the fragment when isFragmentHost is true, and to the activity otherwise. They
 * also open Taobao pages through AlibcTrade, wait for the WeChat pay result on a local broadcast,
 * and clear login state and cookies on logout.
 */
package com.alnorix.yixiang.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.client.android.CaptureActivity
import com.gzsll.jsbridge.WVJBWebView.ResponseCallback
import com.tencent.smtt.sdk.CookieManager
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.R
import com.alnorix.yixiang.base.WebViewFragment
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.LocationUtils
import com.alnorix.yixiang.utils.generateUrl
import com.alnorix.yixiang.view.X5WebView
import com.alnorix.yixiang.wxapi.WXPayEntryActivity
import com.orhanobut.logger.Logger
import com.orhanobut.hawk.Hawk
import java.net.URLEncoder
import java.util.HashMap
import pub.devrel.easypermissions.EasyPermissions

/**
 * 定义在hybrid 环境中与js 约定好的方法，函数名也要一致。
 */
class JsMethod(
    val context: Context,
    webView: X5WebView,
    internal val isFragmentHost: Boolean?,
    internal val fragment: WebViewFragment?
) {


    /**
     * Permission results come back to the hosts tagged with these request codes. The two accessors
     * give code outside this class the activity and the private jsHelper.
     */
    companion object {
        //存储和位置 所需权限组
        const val RC_STORAGE = 1
        const val RC_LOCATION = 124

        val storagePermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        fun getActivityFor(jsMethod: JsMethod): Activity = jsMethod.activity

        fun getJsHelperFor(jsMethod: JsMethod): JsHelper = jsMethod.jsHelper
    }

    /**
     * The cast runs before the init block, so a context that is not an Activity fails construction
     * before any handler is registered.
     */
    val activity = context as Activity

    /**
     * 构造时传入的 WebView
     */
    private var webView: X5WebView

    /**
     * 与 webView 为同一实例，注册大部分 handler
     */
    private val mainWebView: X5WebView

    /**
     * 微信支付 receiver
     */
    private var payReceiver: PayReceiver? = null


    /**
     * 广播
     */
    private var payFilter: IntentFilter? = null
    /**
     * Set only by registerPayReceiver, and used by PayReceiver to unregister itself.
     */
    private var localBroadcastManager: LocalBroadcastManager? = null
    private var responseCallback: ResponseCallback? = null

    private val appContext: Context


    var callback: ResponseCallback? = null


    /**
     * Registration failures are caught and logged, so the rest of the registrations in init still
     * run.
     */
    private fun registerKeyboardHandlers() {
        try {
            mainWebView.registerHandler("showkeyboard", ShowKeyboardHandler(this))
            mainWebView.registerHandler("hidekeyboard", HideKeyboardHandler(this))
        } catch (e: Exception) {
            Logger.e(e.message ?: e.toString())
        }
    }

    /**
     * This uses webView rather than mainWebView, but init makes them the same instance, so every
     * handler lands on one bridge.
     */
    private fun registerStatusBarHandler() {
        webView.registerHandler(
            "setStatusBarColor", StatusBarColorHandler(
                this
            )
        )
    }

    private fun registerSwitchHandler() {
        mainWebView.registerHandler("switch", SwitchTabHandler(this))
    }


    private fun registerTaobaoHandler() {

        // TaobaoLogoutHandler is passed without a constructor call, so one shared object serves
        // every JsMethod.
        mainWebView.registerHandler("taobao", TaobaoLogoutHandler)
    }


    @SuppressLint("CheckResult")
    private fun registerTrustLoginHandler() {
        mainWebView.registerHandler(
            "trustLogin",
            AuthMessageHandler(this)
        )
    }


    /**
     * If registration throws, the bottom navigation is made visible instead. That fallback casts
     * context to MainActivity and fails for any other host.
     */
    private fun registerAppPlayMediaHandler() {
        try {
            mainWebView.registerHandler("appPlayMedia", AppPlayMediaHandler(this))
        } catch (e: Exception) {
            Logger.e(e.message ?: e.toString())
            val navView: BottomNavigationView =
                (context as MainActivity).findViewById<View>(R.id.navigation) as BottomNavigationView
            navView.visibility = View.VISIBLE
        }
    }


    private fun registerWxpayHandler() {

        mainWebView.registerHandler("wxpay", WxPayHandler(this))
    }


    /**
     * 请求位置权限
     */
    @SuppressLint("MissingPermission")
    internal fun requestLocationPermission() {

        // With permission already granted, updates start at once. Otherwise the result goes under
        // RC_LOCATION to the fragment's or the activity's onPermissionsGranted, which starts them
        // after a grant.
        if (hasLocationPermission()) {
            startLocationUpdates()
        } else {
            Logger.d("请求权限")
            // isFragmentHost must be non-null whenever a request is needed, and when it is true,
            // fragment must be set too.
            if (isFragmentHost!!) {
                EasyPermissions.requestPermissions(
                    fragment as Fragment,
                    context.getString(R.string.rationale_location),
                    RC_LOCATION,
                    *LOCATION_PERMISSIONS
                )
            } else {
                EasyPermissions.requestPermissions(
                    activity,
                    context.getString(R.string.rationale_location),
                    RC_LOCATION,
                    *LOCATION_PERMISSIONS
                )
            }
        }
    }


    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        // Asks only when either storage permission is missing. Because init calls this, building a
        // JsMethod can bring up the permission dialog. The result returns under RC_STORAGE to the
        // fragment or the activity, as isFragmentHost decides.
        if (!EasyPermissions.hasPermissions(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            Logger.d("请求权限")
            if (isFragmentHost!!) {
                EasyPermissions.requestPermissions(
                    fragment as Fragment, context.getString(R.string.permission_storage),
                    RC_STORAGE, *storagePermissions
                )
            } else {
                EasyPermissions.requestPermissions(
                    activity,
                    context.getString(R.string.permission_storage),
                    RC_STORAGE,
                    *storagePermissions
                )
            }
        }
    }


    private fun registerPresentHandlers() {
        // Calls the page's inPresent handler during construction, with a reply callback that does
        // nothing, and then accepts disPresent from the page.
        mainWebView.callHandler("inPresent", EmptyResponseCallback.instance)
        mainWebView.registerHandler("disPresent", FinishActivityHandler(this))
    }


    private fun registerPushHandler() {
        mainWebView.registerHandler("push", PushHandler(this))
    }

    private fun registerTabBarHandler() {
        mainWebView.registerHandler("refreshBottomTabBar", TabBarRefreshHandler)
    }


    private fun registerAddCartHandler() {
        mainWebView.registerHandler("addcart", RefreshCirclesHandler.instance)
    }

    private fun registerAppLoginHandler() {
        webView.registerHandler("appLogin", LoginHandler(this))

    }

    private fun registerAppLogoutHandler() {

        mainWebView.registerHandler("appLogout", AppLogoutHandler(this))

    }

    private fun registerShareHandler() {
        try {
            mainWebView.registerHandler("share", ShareActionHandler(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun registerCircleShareHandler() {
        mainWebView.registerHandler("circleShare", ShareHandler(this))
    }


    private fun registerCacheHandler() {
        mainWebView.registerHandler("getCache", CacheSizeHandler(this))
    }

    private fun registerClearCacheHandler() {
        mainWebView.registerHandler("clearCacheFile", ClearCacheHandler(this))
    }

    private fun registerVersionHandler() {

        webView.registerHandler("getVersion", AppVersionHandler)
    }

    private fun registerLocationHandler() {
        webView.registerHandler("getLocation", LocationHandler(this))
    }

    /**
     * 剪切板复制与读取
     */
    private fun registerClipboardHandlers() {
        mainWebView.registerHandler("shearPlate", CopyClipboardHandler(this))
        mainWebView.registerHandler("getClipboardContent", CopyClipboardSecondHandler(this))
    }

    private fun registerQrScanHandler() {
        webView.registerHandler("qrcodescan", CameraPermissionHandler(this))

    }


    /**
     * Called from AuthLoginCallback after a successful Taobao login. The open type is Native,
     * aimed at the Taobao client, with the native-failure mode set to jump to H5. exParams stays
     * empty.
     */
    internal fun openTaobaoAuth() {

        val alibcShowParams = AlibcShowParams()
        alibcShowParams.setOpenType(OpenType.Native)
        alibcShowParams.setClientType("taobao")//设置唤起哪个客户端，taobao表示优先唤起淘宝
        alibcShowParams.setBackUrl("com.alnorix.yixiang")
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5)
        val exParams: Map<String, String> = HashMap()


        // The whole redirect_uri is URL-encoded so its own ?, & and = stay inside one parameter
        // instead of splitting the outer query. uid and skey are read from Hawk at call time.
        var url =
            "https://oauth.taobao.com/authorize?response_type=code&state=1212&view=wap&client_id=YOUR_TAOBAO_APP_KEY&redirect_uri=" +
                    URLEncoder.encode(
                        "https://admin.shop.example/authority/baichuan?uid=" + Hawk.get<String>("uid") + "&skey=" + Hawk.get<String>(
                            "skey"
                        ),
                        "UTF-8"
                    )
        // 不记录 redirect_uri 中的 skey
        Logger.d(url.substringBefore("&redirect_uri="))
        // Unlike openTaobaoUrl, no WebViewClient and no taoke params are passed. The outcome goes
        // to TaobaoAuthTradeCallback.
        AlibcTrade.openByUrl(
            activity, "",
            url,
            null,
            null,
            WebChromeClient(),
            alibcShowParams,
            null,
            exParams, TaobaoAuthTradeCallback(this)

        )


    }


    /**
     * This runs after the field initializers declared above it, so activity and the null defaults
     * are already set. webView, mainWebView and appContext are assigned here before any
     * registration uses them, and the storage request runs before the taobao handler is
     * registered.
     */
    init {
        this.webView = webView
        mainWebView = this.webView
        appContext = this.context
        registerPushHandler()
        registerBackHandler()
        registerSwitchHandler()
        registerAddCartHandler()
        registerPresentHandlers()
        registerShareHandler()
        registerCircleShareHandler()
        registerWxpayHandler()
        registerClipboardHandlers()
        registerKeyboardHandlers()
        registerCacheHandler()
        registerClearCacheHandler()
        registerAppLoginHandler()
        registerAppLogoutHandler()
        registerStatusBarHandler()
        registerVersionHandler()
        registerLocationHandler()
        registerQrScanHandler()
        registerAppPlayMediaHandler()
        registerTrustLoginHandler()
        registerTabBarHandler()
        requestStoragePermission()
        registerTaobaoHandler()
    }

    /**
     * By Kotlin's declaration order this is initialized after the init block. It is still unset
     * while the handlers are registered and the storage request runs, and it is ready once the
     * constructor returns.
     */
    private var jsHelper = JsHelper(this)


    /**
     * Not called from init, so loginsuccess exists only after a caller invokes this.
     */
    fun registerLoginSuccessHandler() {
        mainWebView.registerHandler("loginsuccess", RefreshNavigationHandler)
    }


    /**
     * 打开扫码页面
     */
    fun openCameraScanner() {
        Logger.d("cameraThings=" + isFragmentHost)
        // Request code 111 tags the scan result. Starting through the fragment sends the result to
        // the fragment's onActivityResult, otherwise it goes to the activity's. The slide
        // transition is applied on the activity in both cases.
        if (isFragmentHost!!) {
            fragment!!.startActivityForResult(
                Intent(
                    activity,
                    CaptureActivity::class.java
                ), 111
            )
            activity.overridePendingTransition(
                R.anim.activity_enter_from_right,
                R.anim.activity_exit_to_left
            )
        } else {
            activity.startActivityForResult(
                Intent(
                    activity,
                    CaptureActivity::class.java
                ), 111
            )
            activity.overridePendingTransition(
                R.anim.activity_enter_from_right,
                R.anim.activity_exit_to_left
            )
        }

    }


    internal fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(
            activity,
            Manifest.permission.CAMERA
        )
    }


    /**
     * LOCATION_PERMISSIONS 地理位置权限
     */
    private fun hasLocationPermission(): Boolean {
        return EasyPermissions.hasPermissions(
            context,
            *LOCATION_PERMISSIONS
        )
    }

    /**
     * 和webivew 页面有关 back
     */
    fun registerBackHandler() {
        mainWebView.registerHandler("back", FinishPageHandler(this))
    }

    /**
     * 存储权限
     */
    internal fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(
            context,
            *storagePermissions
        )
    }


    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        // Called right away when location permission is already held, and otherwise after a grant.
        // Location fixes go to a JsLocationListener bound to this object.
        LocationUtils.register(
            1000,
            10,
            JsLocationListener(this)
        )
    }


    /**
     * 注册微信receiver
     */
    internal fun registerPayReceiver(dataJson: Any) {
        // Each call builds a new receiver around this payload, and the fields keep the newest one.
        // The receiver unregisters itself after handling a broadcast, so every payment needs its
        // own call.
        payReceiver = PayReceiver(dataJson)
        payFilter = IntentFilter()
        payFilter!!.addAction(WXPayEntryActivity.PAY_ACTION)
        localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager!!.registerReceiver(payReceiver!!, payFilter!!)
    }


    /**
     * Acts on errCode from the pay broadcast: 0 loads a page and -2 calls the page's cancelpay
     * handler. Any other code, including the -100 used when the extra is missing, only
     * unregisters.
     */
    inner class PayReceiver(private val dataJson: Any) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val errCode = intent.getIntExtra("errCode", -100)
                Logger.d(errCode)
                // On success, loads returnUrl through generateUrl, or the configured order page
                // when the payload has none.
                if (errCode == 0) {//支付成功
                    val jsonObject = JSON.parseObject(dataJson.toString())
                    Logger.d(jsonObject)
                    val returnUrl = jsonObject.getString("returnUrl")
                    if (returnUrl != null) {
                        mainWebView.loadUrl(generateUrl(returnUrl))
                    } else {
                        mainWebView.loadUrl(ApiService.config.orderPagePath)
                    }

                } else if (errCode == -2) {
                    Logger.d("123123cancel")

                    val jsonObject = JSON.parseObject(dataJson.toString())

                    // With an orderid, cancelpay receives it as data; without one it is called
                    // with no data. Neither reply is used.
                    val orderid = jsonObject.getString("orderid")
                    if (orderid != null) {
                        mainWebView.callHandler("cancelpay", orderid, EmptyCallback.instance)
                    } else {
                        mainWebView.callHandler("cancelpay", EmptyResponseCallback.instance)
                    }
                }
                // Unregistering after the branch makes each receiver handle a single result,
                // whichever branch ran.
                localBroadcastManager!!.unregisterReceiver(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Deletes uid and skey, which AuthLoginCallback and openTaobaoAuth read, along with
     * invitecode. It then removes the session cookies and all cookies from the X5 CookieManager.
     */
    internal fun logout() {
        //同步cookie也要删除调
        Logger.d("appLogout")
        Hawk.delete("uid")
        Hawk.delete("skey")
        Hawk.delete("invitecode")


        val instance: CookieManager = CookieManager.getInstance();
        instance.setAcceptCookie(true)// 先允许接受 cookie
        instance.removeSessionCookie()
        instance.removeAllCookie()
    }

    /**
     * Share result listener; onComplete answers callback on the UI thread, the others only log.
     */
    class ShareCallback(
        private val context: Context,
        var callback: ResponseCallback?
    ) : PlatformActionListener {

        /**
         * context is cast to Activity here, so a ShareCallback built with any other Context fails
         * when a share completes.
         */
        override fun onComplete(
            platform: Platform,
            i: Int,
            hashMap: HashMap<String, Any>
        ) {
            (context as Activity).runOnUiThread(OnCompleteRunnable(this))
        }

        override fun onError(platform: Platform, i: Int, throwable: Throwable) {
            Logger.d("OneKeyShareCallback=onError")
        }

        override fun onCancel(
            platform: Platform,
            i: Int
        ) {
            Logger.d("onCancel")
        }
    }


    /**
     * Unlike openTaobaoAuth, this uses OpenType.Auto and passes a WebViewClient and taoke params.
     * The pid is set only when one is given; otherwise the taoke params keep their empty strings.
     * An exception from the SDK is logged and nothing is opened.
     */
    internal fun openTaobaoUrl(url: String, pid: String?) {
        try {
            val alibcShowParams = AlibcShowParams()
            alibcShowParams.setOpenType(OpenType.Auto)
            alibcShowParams.setClientType("taobao")
            alibcShowParams.setBackUrl("com.alnorix.yixiang")
            alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5)
            val taokeParams = AlibcTaokeParams("", "", "")
            if (pid != null) {
                taokeParams.setPid(pid)
            }
            val exParams: Map<String, String> = HashMap()
            AlibcTrade.openByUrl(
                activity,
                "",
                url,
                null,
                WebViewClient(),
                WebChromeClient(),
                alibcShowParams,
                taokeParams,
                exParams,
                TradeCallback(this)
            )
        } catch (e: Exception) {
            Logger.e(e.message ?: e.toString())
        }
    }




}
