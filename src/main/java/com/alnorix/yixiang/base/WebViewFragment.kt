/*
 * Hosts an X5 web view with a JavaScript bridge in a fragment. initWebView must run first: it
 * hands the web view to the host BaseActivity and installs PageLoadWebViewClient for page-start,
 * error and SSL handling. It also installs FileChooserChromeClient for progress, alerts and file
 * picking, and creates the JsMethod that later code dereferences with !!. Picked files flow from
 * the chooser callbacks into the two callback fields, through an image picker started with request
 * 3333, and back in onActivityResult. Permission results pass through EasyPermissions to
 * onPermissionsGranted, which resumes scanning or location work on JsMethod.
 */
package com.alnorix.yixiang.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import com.orhanobut.logger.Logger
import com.github.ybq.android.spinkit.SpinKitView
import com.gzsll.jsbridge.WVJBWebView
import com.gzsll.jsbridge.WVJBWebViewClient
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.jsbridge.JsMethod
import com.alnorix.yixiang.utils.showErrorPage
import com.alnorix.yixiang.utils.showLoading
import com.alnorix.yixiang.view.X5WebView
import pub.devrel.easypermissions.EasyPermissions

open class WebViewFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    /**
     * Pending answers for the page's file chooser; FileChooserChromeClient sets one before the
     * picker opens, and the 3333 result answers it and clears it.
     */
    private var filePathCallback: ValueCallback<Uri>? = null
    private var filePathsCallback: ValueCallback<Array<Uri>>? = null

    /**
     * The host activity must be a BaseActivity and the fragment attached, or the cast fails; the
     * bridge handlers are registered after both clients are installed.
     */
    fun initWebView(context: Context, x5WebView: X5WebView, onPageLoad: OnPageLoadListener) {
        (activity as BaseActivity).mWebView = x5WebView

        x5WebView.webViewClient = PageLoadWebViewClient(x5WebView, onPageLoad)
        x5WebView.webChromeClient = FileChooserChromeClient()
        initJsBridge(context, x5WebView)
        registerLoadHandler(x5WebView)
    }


    private fun initJsBridge(context: Context, webView: X5WebView) {
        // The only place jsMethod is assigned; the permission and result handlers rely on it.
        jsMethod = JsMethod(context, webView, true, this)
        registerNavHandlers(webView)
        jsMethod!!.registerBackHandler()
    }

    private fun registerNavHandlers(webView: X5WebView) {
        // These names are what the page's script calls: hideback gets true back, and addcart posts
        // a refresh event.
        webView.registerHandler("hideback", HideBackHandler)
        webView.registerHandler("addcart", RefreshCirclesHandler)
    }


    private fun registerLoadHandler(webView: X5WebView) {
        webView.registerHandler("load", LogoutRedirectHandler(this))
    }

    /**
     * Any openable image type; request code 3333 is what onActivityResult matches to answer the
     * stored chooser callback.
     */
    private fun startImagePicker() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "test"), 3333)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Logger.d("BaseFragment" + "onPermissionsDenied" + perms + "requestCode=" + requestCode)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Logger.d("BaseFragment" + "onPermissionsGranted" + perms + "requestCode=" + requestCode)
        // Request 123 resumes the camera scanner and RC_LOCATION resumes location updates; other
        // granted codes are only logged.
        if (requestCode == 123) {
            jsMethod!!.openCameraScanner()
        } else if (requestCode == JsMethod.RC_LOCATION) {
            jsMethod!!.startLocationUpdates()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this lets EasyPermissions call onPermissionsGranted or onPermissionsDenied with
        // the results.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private var jsMethod: JsMethod? = null

    /**
     * Updated on each page start, before the listener is told.
     */
    var currentUrl: String? = null

    private inner class FileChooserChromeClient : WebChromeClient() {


        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }


        override fun onProgressChanged(webView: WebView, progress: Int) {
            super.onProgressChanged(webView, progress)
            // Progress runs from 0 to 100; from 75 on, the spinner is hidden, and the null check
            // skips this once the fragment is detached.
            if (progress >= 75 && activity != null) {
                showLoading(
                    activity,
                    activity!!.findViewById<SpinKitView>(ResourceIds.spinKitView),
                    false
                )
            }
        }

        override fun onShowFileChooser(
            webView: WebView,
            valueCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            Log.i("test", "openFileChooser 4:$valueCallback")
            // Returning true tells the web view the app will answer valueCallback, which waits in
            // filePathsCallback for the 3333 result.
            filePathsCallback = valueCallback
            startImagePicker()
            return true
        }

        override fun openFileChooser(
            valueCallback: ValueCallback<Uri>,
            acceptType: String?,
            capture: String?
        ) {
            Log.i("test", "openFileChooser 3")
            // Single-Uri variant; its callback waits in filePathCallback instead.
            filePathCallback = valueCallback
            startImagePicker()
        }

        override fun onJsAlert(
            webView: WebView,
            url: String?,
            message: String?,
            jsResult: JsResult?
        ): Boolean {

            // Returning true suppresses the default alert dialog; confirming lets the page's script
            // go on.
            jsResult?.confirm()
            return true
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("BaseFragment=onActivityResult=" + requestCode + data)
        // Results without an Intent are ignored, except a cancelled pick, which still answers the page.
        if (data == null && requestCode != 3333) {
            return
        }
        when (requestCode) {
            111 -> {
                // A scan result reaches the page only if JsMethod holds a pending callback;
                // otherwise it is dropped.
                if (jsMethod!!.callback != null) {
                    Logger.d("123=" + data!!.getStringExtra("scanResult"))
                    jsMethod!!.callback!!.a(data.getStringExtra("scanResult"))
                }

            }
            // A non-OK result or no picked Uri gives the callbacks null.
            3333 -> {
                if (filePathCallback != null) {
                    val result =
                        if (resultCode != Activity.RESULT_OK) null else data?.data
                    filePathCallback!!.onReceiveValue(result)
                    // Cleared after answering, so a later result can't answer the same chooser
                    // twice.
                    filePathCallback = null
                }
                if (filePathsCallback != null) {
                    val result =
                        if (resultCode != Activity.RESULT_OK) null else data?.data
                    // The array callback gets a one-element array, for example arrayOf(uri) for a
                    // picked image, or null when the pick was cancelled or returned nothing.
                    filePathsCallback!!.onReceiveValue(result?.let { arrayOf(it) })
                    filePathsCallback = null
                }
            }
        }

    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first; loadData is a no-op here for subclasses to
        // override.
        loadData()
    }

    open fun loadData() {
    }

    companion object {}

    /**
     * Bridge-aware client: onPageStarted and shouldOverrideUrlLoading defer to WVJBWebViewClient
     * first, while onReceivedError and onReceivedSslError replace its handling.
     */
    inner class PageLoadWebViewClient(
        webView: WVJBWebView,
        private val onPageLoad: OnPageLoadListener
    ) :
        WVJBWebViewClient(webView) {

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shows the spinner that onProgressChanged later hides; activity!! throws if the
            // fragment is detached.
            showLoading(
                activity, activity!!.findViewById<SpinKitView>(ResourceIds.spinKitView),
                true
            )
            currentUrl = url
            onPageLoad.onPageLoad(url)

        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest?,
            webResourceError: WebResourceError?
        ) {
            // Both request and webResourceError must be non-null; the !! throws otherwise.
            Logger.e(
                "1=onReceivedError" +
                        webResourceError!!.description.toString() + webResourceError.errorCode
            )
            Logger.d(request!!.url)
            // The error page appears for the page itself when there is no network or the description
            // contains "net::"; other errors, and any failed sub-resource, are only logged.
            if (request.isForMainFrame && (!com.blankj.utilcode.util.NetworkUtils.isConnected() || webResourceError.description.toString().contains("net::"))) {
                val failingUrl = request.url.toString()
                showErrorPage(view, failingUrl, false)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
            // Every SSL error cancels the load, whatever the error.
            handler!!.cancel()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }
    }


    interface OnPageLoadListener {
        /**
         * Receives the URL of each page start, which may be null.
         */
        fun onPageLoad(url: String?)
    }
}
