/*
 * Hosts one web page in an X5 web view and links it to native photo, file, dialer and payment
 * features. onCreate sets up TakePhoto, EventBus, the bridge handlers and the two view clients,
 * and then initData reads the intent's JSON "data" extra and loads its url. Requests from the page
 * arrive through registered bridge handlers, which store their callbacks in fields. takeSuccess,
 * onActivityResult and the permission callbacks answer those callbacks later. PageWebViewClient
 * runs the spinner, the error page, the address return and payment interception, and
 * PageChromeClient sends file inputs to a system chooser and shows the page title.
 */
package com.alnorix.yixiang.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.NetworkUtils
import com.github.ybq.android.spinkit.SpinKitView
import com.gzsll.jsbridge.WVJBWebView
import com.gzsll.jsbridge.WVJBWebViewClient
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.pgyersdk.crash.PgyCrashManager
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.base.BaseActivity
import com.alnorix.yixiang.cart.MineFragment
import com.alnorix.yixiang.event.RefreshPageEvent
import com.alnorix.yixiang.event.RefreshProOrCartEvent
import com.alnorix.yixiang.jsbridge.JsMethod
import com.alnorix.yixiang.thirdparty.TakePhotoUtils
import com.alnorix.yixiang.utils.ImageUtils
import com.alnorix.yixiang.utils.finishL2R
import com.alnorix.yixiang.utils.showErrorPage
import com.alnorix.yixiang.utils.showLoading
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView
import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.app.TakePhotoImpl
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.model.TContextWrap
import org.devio.takephoto.model.TResult
import org.devio.takephoto.permission.InvokeListener
import org.devio.takephoto.permission.PermissionManager
import org.devio.takephoto.permission.TakePhotoInvocationHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.IOException

/**
 * Implements the TakePhoto result and invoke listeners and the EasyPermissions callbacks, so
 * photo, permission and chooser results all come back to this one activity.
 */
class WebViewActivity : BaseActivity(), TakePhoto.TakeResultListener, InvokeListener,
    EasyPermissions.PermissionCallbacks {
    /**
     * Read from the intent JSON in initData; only "style01" makes the toolbar and its back button
     * visible.
     */
    private var style: String? = null
    /**
     * URL from the intent JSON. It is loaded first, reloaded in onRestart, and used by the older
     * onReceivedError variant for the error page.
     */
    private var paramUrl: String? = null
    private var pageStartUrl: String? = null
    /**
     * Callback of the latest chooseImage call; takeSuccess answers it with one data URL when
     * pickOnePhoto is true.
     */
    internal var cbChooseImage: WVJBWebView.ResponseCallback? = null
    /**
     * Callback of the latest chooseImageMore call; it receives one data URL, or several joined
     * with "@".
     */
    internal var cbUploadMore: WVJBWebView.ResponseCallback? = null
    /**
     * Created lazily by getTakePhoto and wrapped by TakePhotoInvocationHandler, so its calls pass
     * through invoke.
     */
    private var takePhoto: TakePhoto? = null
    /**
     * Kept by invoke when the permission check returns WAIT, so that onRequestPermissionsResult
     * can resume the pending TakePhoto call.
     */
    private var permissionRequest: InvokeParam? = null
    /**
     * Set by the callphone handler before phoneTask runs, so that the rerun after the permission
     * grant dials the same number.
     */
    internal var phoneNumber: String? = null
    /**
     * True while the page reports a shade overlay; onBackPressed then closes the shade instead of
     * navigating.
     */
    internal var showShade = false
    /**
     * Assigned in onCreate before initWebView. PageWebViewClient's constructor reads it, so the
     * client can only be built after that assignment.
     */
    private lateinit var webView: X5WebView
    /**
     * Null until initWebView runs; scanner results and permission grants are routed through it.
     */
    private var jsMethod: JsMethod? = null

    /**
     * Back button of the style01 toolbar; it finishes at once and skips the web-history steps that
     * onBackPressed takes.
     */
    internal inner class WebViewCloseListener : View.OnClickListener {
        override fun onClick(v: View?) {
            finishL2R(this@WebViewActivity)
        }
    }

    /**
     * Parses data as a JSON object, reads imageResizer, and shows a two-item list: index 0
     * captures into a new output URI and index 1 picks from the gallery. If parsing throws, for
     * example on data that is not a JSON object, the error is only printed, no dialog appears, and
     * the stored bridge callback gets no answer.
     */
    internal fun showPhotoDialog(data: Any) {
        try {
            Logger.d(data.toString())
            val afTakePhoto = getTakePhoto()
            val fileUri = TakePhotoUtils.createOutPutUri()
            val data1: JSONObject = JSON.parse(data.toString()) as JSONObject
            val imageResizer = data1.getBoolean("imageResizer")
            val photoDialog = MaterialDialog(this@WebViewActivity)
            photoDialog.title(R.string.file_title)
            // Options are applied again on each pick, overriding getTakePhoto's defaults. Because
            // of the "== true" test, a missing imageResizer flag (null) counts as false.
            photoDialog.listItems(res = R.array.file_social) { _, index, _ ->
                TakePhotoUtils.configTakePhotoOption(afTakePhoto, true, imageResizer == true)
                when (index) {
                    0 -> afTakePhoto.onPickFromCapture(fileUri)
                    1 -> afTakePhoto.onPickFromGallery()
                }
            }
            photoDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hands webView to the bridge base client, so an instance can only be created after webView is
     * assigned.
     */
    inner class PageWebViewClient internal constructor() : WVJBWebViewClient(webView) {
        val activity: WebViewActivity get() = this@WebViewActivity

        /**
         * Hides the spinner that onPageStarted showed, for every page that finishes.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            showLoading(this@WebViewActivity, findViewById<SpinKitView>(R.id.spinKitView), false)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Only URLs under ApiService.config.appHost are remembered, so third-party pages never
            // overwrite pageStartUrl.
            if (url!!.contains(ApiService.config.appHost)) pageStartUrl = url
            showLoading(this@WebViewActivity, findViewById<SpinKitView>(R.id.spinKitView), true)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            Logger.e("1=onReceivedError" + error!!.description.toString() + error.errorCode)
            // Only the page itself gets the error page; a failed image or script is only logged.
            // Errors are ignored while online unless the description carries a "net::" code.
            // Offline, every error shows the error page for the failing request's URL.
            if (request!!.isForMainFrame && (!NetworkUtils.isConnected() || error.description.toString()
                    .contains("net::"))
            ) {
                val url = request!!.url.toString()
                showErrorPage(view, url, true)
            }
        }

        /**
         * Older-API variant. Online, only descriptions containing "net::" go on; offline, every
         * error does. It does not check for the main frame and always shows the error page for
         * paramUrl. For example, offline with the description "timeout" it shows paramUrl's error
         * page.
         */
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            Logger.d("123p1=" + errorCode + "p2=" + description)
            if (NetworkUtils.isConnected()) {
                if (!description!!.contains("net::")) return
            }
            showErrorPage(view, paramUrl!!, true)
        }

        override fun onReceivedSslError(
            view: WebView?,
            sslErrorHandler: SslErrorHandler?,
            sslError: SslError?
        ) {
            // Every SSL error is cancelled, so a page with a certificate error does not load.
            sslErrorHandler!!.cancel()
        }


        /**
         * Returns true when the URL is handled here. The order matters: an address URL ends the
         * activity first, then the payment SDK may claim the URL, and only then does the bridge
         * base client take it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            Logger.d("123=shouldOverrideUrlLoading=$url")
            if (url.contains("http")) {
                Logger.d("shouldOverrideUrlLoading=$url")
            }
            // A URL such as "list.html?addr_id=5" goes back to the caller in the "url" extra with
            // result code RC_ACTIVITY_CODE (300), and the activity closes without loading it.
            if (url.contains("html?addr_id=")) {
                val intent = Intent()
                intent.putExtra("url", url)
                this@WebViewActivity.setResult(RC_ACTIVITY_CODE, intent)
                finishL2R(this@WebViewActivity)
                return true
            }
            val alipay = PayTask(this@WebViewActivity)
            // When the Alipay SDK claims the URL, the page is not loaded here. H5PayResultCallback
            // loads the return URL (or the order page) and tells the page of a cancel.
            val ret = alipay.payInterceptorWithUrl(url, true, H5PayResultCallback(this, url))
            return if (ret) true else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    /**
     * All handlers and clients are set inside one try. If an earlier step throws, the later steps
     * are skipped and the error is only printed.
     */
    private fun initWebView() {
        try {
            jsMethod = JsMethod(this@WebViewActivity, webView, false, null)
            jsMethod!!.registerLoginSuccessHandler()
            registerImageHandlers()
            registerSavePicHandler()
            registerCallPhoneHandler()
            registerShadeHandler()
            webView.webViewClient = PageWebViewClient()
            webView.webChromeClient = PageChromeClient()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun registerCallPhoneHandler() {
        webView.registerHandler("callphone") { data, _ ->
            phoneNumber = data.toString()
            phoneTask()
        }
    }

    /**
     * Builds the proxied TakePhoto only once, but applies the compress and capture options again
     * on every call. onCreate, onActivityResult and onSaveInstanceState call it too, so those
     * calls also reset the options.
     */
    internal fun getTakePhoto(): TakePhoto {
        if (takePhoto == null) {
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
        }
        takePhoto!!.run {
            //设置压缩参数
            TakePhotoUtils.configCompress(this, true, true, false, true)
            //设置拍照选项
            TakePhotoUtils.configTakePhotoOption(this, true, true)
            return this
        }

    }

    /**
     * The two handlers differ only in which callback they store and in the pickOnePhoto value that
     * takeSuccess reads. A new call replaces any pending callback of the same kind.
     */
    private fun registerImageHandlers() {
        webView.registerHandler("chooseImage") { data, callBack ->
            pickOnePhoto = true
            cbChooseImage = callBack
            showPhotoDialog(data!!)
        }
        webView.registerHandler("chooseImageMore") { data, callBack ->
            cbUploadMore = callBack
            pickOnePhoto = false
            showPhotoDialog(data!!)
        }
    }

    private fun registerSavePicHandler() {
        webView.registerHandler("savemorepic", WebViewDownloadImageHandler(this))
    }

    /**
     * Decides which callback takeSuccess answers for a single image; each image handler sets it
     * before showing the dialog.
     */
    internal var pickOnePhoto = true

    /**
     * Reads each picked file, encodes it as Base64 and adds a "data:image/png;base64," prefix
     * whatever the real format. A single image goes to the callback that pickOnePhoto selects.
     * More images always go to cbUploadMore as one string. If a callback is null or reading fails,
     * the error is printed and nothing is sent.
     */
    override fun takeSuccess(result: TResult?) {
        try {
            val list = result!!.images
            Logger.d(list)
            if (list.size == 1) {
                val choosePath = list[0].originalPath
                val byte64 = ImageUtils.byteArray2Base64(File(choosePath))
                if (pickOnePhoto) {
                    Logger.d(byte64)
                    cbChooseImage!!.a("data:image/png;base64,$byte64")
                } else {
                    cbUploadMore!!.a("data:image/png;base64,$byte64")
                }
            } else {
                val sb = StringBuilder()
                // i counts separators so that none follows the last image. With three images, i
                // goes 1→2→3 and the result is "d1@d2@d3". An empty list also ends up here and
                // sends an empty string.
                var i = 1
                for (image in result.images) {
                    val choosePath = image.originalPath
                    sb.append("data:image/png;base64," + ImageUtils.byteArray2Base64(File(choosePath)))
                    if (i < result.images.size) {
                        sb.append("@")
                        i++
                    }
                }
                cbUploadMore!!.a(sb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs in every case, including when encoding fails.
            MineFragment.setRefreshing(true)
        }
    }

    /**
     * Failure and cancel do nothing, so the page's stored callback is never answered for them.
     */
    override fun takeFail(result: TResult?, msg: String?) {

    }

    override fun takeCancel() {

    }

    /**
     * The proxied TakePhoto calls this before a method that needs permissions. A WAIT result means
     * a request is under way, so the param is kept until the grant result arrives.
     */
    override fun invoke(p: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), p!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            permissionRequest = p
        }
        return type
    }

    /**
     * TakePhoto sees every result first. After that, each check runs on its own. A login result
     * code reloads the page whatever the request code. Request 103 with result 104 closes the
     * activity. Request 3333 answers the file chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == LoginActivity.ACTIVITY_RESULT_CODE) {
            webView.reload()
        }
        // 111 hands the scanner's "scanResult" extra to the page's pending callback, as on the tabs.
        if (requestCode == 111 && data != null) jsMethod?.callback?.a(data.getStringExtra("scanResult"))
        if (requestCode == 103 && resultCode == 104) {
            Logger.d("123=onActivityResult=requestCode=${requestCode}resultCode=${resultCode}")
            finishL2R(this@WebViewActivity)
        } else {
            if (3333 == requestCode) {
                // Each stored chooser callback is answered once, with null on a cancel, and then
                // cleared, so the next chooser starts fresh.
                if (null != uploadFile) {
                    val result =
                        if (resultCode == RESULT_OK) data?.data else null // onActivityCallBack中得到从手机文件中得到的uri
                    uploadFile!!.onReceiveValue(result) // 当选择Files，使用uploadFile回传
                    uploadFile = null
                }
                if (null != uploadFiles) {
                    val results =
                        if (resultCode == RESULT_OK) data?.data else null // onActivityCallBack中得到从手机文件中得到的uri
                    // The single picked Uri is wrapped in a one-element array, even when the
                    // page's input accepts several files.
                    uploadFiles!!.onReceiveValue(
                        results?.let { arrayOf<Uri>(it) }
                    )// 当选择Files，使用uploadFiles回传
                    uploadFiles = null
                }
            }

        }
    }

    /**
     * Stored by openFileChooser and onShowFileChooser while the chooser is open, then answered and
     * cleared on the 3333 result.
     */
    private var uploadFile: ValueCallback<Uri>? = null
    private var uploadFiles: ValueCallback<Array<Uri>>? = null

    private inner class PageChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            Log.i("test", "openFileChooser 4:$filePathCallback")
            uploadFiles = filePathCallback
            startFileChooser()
            // Returning true means this client will answer filePathCallback; onActivityResult does
            // that.
            return true
        }


        override fun openFileChooser(
            valueCallback: ValueCallback<Uri>?,
            acceptType: String?,
            capture: String?
        ) {
            Log.i("test", "openFileChooser 3")
            uploadFile = valueCallback
            startFileChooser()
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The title is written even when the toolbar stays hidden because style is not
            // style01.
            findViewById<View>(R.id.toolbarWeb).findViewById<TextView>(R.id.toolbar_title).text = title
        }
    }

    /**
     * Always asks for images, whatever the page's input accepts. 3333 is the request code that
     * onActivityResult matches.
     */
    private fun startFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "test"), 3333)
    }

    /**
     * Expects the "data" extra to be JSON with "style", "url" and an optional "isJpush" boolean.
     * Any exception while reading it is printed, and then no URL is loaded.
     */
    private fun initData() {
        try {
            val jsonObj = JSON.parseObject(intent.getStringExtra("data"))
            style = jsonObj.getString("style")
            paramUrl = jsonObj.getString("url")
            if (jsonObj.getBooleanValue("isJpush")) {
                // Only a launch with isJpush set to true gets this slide-in transition.
                overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
            }
            if ("style01" == style) {
                findViewById<View>(R.id.toolbarWeb).visibility = View.VISIBLE
                findViewById<View>(R.id.toolbarWeb).findViewById<LinearLayout>(R.id.toolbar_back).setOnClickListener(
                    WebViewCloseListener()
                )
            }
            startUrl(webView, paramUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * getBooleanValue gives false when isShadePage is missing. A parse failure leaves showShade as
     * it was.
     */
    private fun registerShadeHandler() {
        webView.registerHandler("showshade") { data, _ ->
            try {
                val data1: JSONObject = JSON.parse(data.toString()) as JSONObject
                showShade = data1.getBooleanValue("isShadePage")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * While a shade is up, one back press only asks the page to close it. Otherwise the page gets
     * "delmemo", and the view goes back in its history or the activity finishes on the first page.
     */
    override fun onBackPressed() {
        if (showShade) {
            showShade = false
            webView.callHandler("closeshade", "true") { }
            return
        }
        Logger.d(webView.canGoBack())

        webView.callHandler("delmemo")

        if (webView.canGoBack()) {
            webView.goBack()
        } else finishL2R(this@WebViewActivity)
    }

    /**
     * TakePhoto's onCreate runs before super. webView must be found before initWebView, and
     * initWebView runs before initData so that handlers and clients are in place when the first
     * URL loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        getTakePhoto().onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webView = findViewById<X5WebView>(R.id.webView)
        mWebView = webView
        PgyCrashManager.register()
        EventBus.getDefault().register(this)
        initWebView()
        initData()
    }

    override fun onDestroy() {
        // Matches the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Both events reload whatever page is showing right now.
     */
    @Subscribe
    fun onRefreshPageEvent(event: RefreshPageEvent) {
        Logger.d("shuaxin")
        webView.reload()
    }

    @Subscribe
    fun onRefreshProOrCartEvent(event: RefreshProOrCartEvent) {
        webView.reload()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the outcome to TakePhoto's permission manager together with the kept
        // permissionRequest, so a pick that was waiting can go on.
        PermissionManager.handlePermissionsResult(
            this@WebViewActivity,
            PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults),
            permissionRequest, this
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Code 123 resumes the camera scanner and 124 location updates, as on the tabs.
        if (requestCode == 123) {
            jsMethod!!.openCameraScanner()
        } else if (requestCode == JsMethod.RC_LOCATION) {
            jsMethod!!.startLocationUpdates()
        }
    }

    /**
     * A denial does nothing, so the scanner or location request stays unanswered.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRestart() {
        super.onRestart()
        Logger.d("重新加载个人信息")
        // The start URL is reloaded only for the improve-profile page, and only once a uid is
        // stored; without a start URL nothing is reloaded.
        if (paramUrl?.contains("/pages/my/improve") == true
            && Hawk.get<Any>("uid") != null
        ) {
            webView.loadUrl(paramUrl)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // TakePhoto saves its state before super does.
        getTakePhoto().onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    @AfterPermissionGranted(304)
    fun phoneTask() {
        if (EasyPermissions.hasPermissions(this@WebViewActivity, Manifest.permission.CALL_PHONE)) {
            startActivity(
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            )
        } else {
            EasyPermissions.requestPermissions(
                this@WebViewActivity,
                getString(R.string.permission_phone),
                304, Manifest.permission.CALL_PHONE

            )
        }
    }

    companion object {
        /**
         * Result code sent back to the caller with the address URL in shouldOverrideUrlLoading.
         */
        const val RC_ACTIVITY_CODE = 300
    }
}
