/*
 * Drives WebViewActivity under Robolectric against the stub server. Each test opens the screen
 * through open() and then plays the page's or the user's part: it sends bridge messages with
 * page(), fires WebViewClient and WebChromeClient callbacks by hand, and feeds activity results
 * back through the activity shadow. Answers to the page are read from the last JavaScript the
 * platform WebView evaluated. Permission flows need grant() with the request code the screen used.
 * Two tests also build MainActivity to check that its home tab's web view behaves the same way.
 */
package com.alnorix.yixiang

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.alnorix.yixiang.TestSupport.lastScript
import com.alnorix.yixiang.TestSupport.page
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.alnorix.yixiang.view.X5WebView
import com.google.zxing.client.android.CaptureActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The H5 screen: the page named in the "data" extra and the handlers WebViewActivity registers for it. */
@RunWith(RobolectricTestRunner::class)
class WebViewScreenTest {

    private lateinit var activity: WebViewActivity
    /**
     * Both getters look the view up again on every access. Once the error page detaches the web
     * view, a lookup may no longer find it, so tests that need it afterwards keep a local copy
     * first.
     */
    private val web get() = activity.findViewById<X5WebView>(R.id.webView)
    /**
     * The platform WebView behind the X5 wrapper; its shadow records loaded URLs, evaluated
     * scripts and the installed clients.
     */
    private val sys get() = web.view as android.webkit.WebView

    @Before
    fun setUp() {
        // Reading server starts the stub server once and points the app's host properties at it
        // before any activity is built.
        TestSupport.server
    }

    /** Opens the screen as the app does (the "data" extra) and lets the page finish loading, as Chromium would. */
    private fun open(url: String = "/pages/goods/detail.html") {
        val data = JSONObject().put("url", url).put("style", "style01").toString()
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("data", data)
        activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // Robolectric never finishes a load by itself, so the page-finished callback is fired with
        // the last loaded URL; without this, handlers that wait for the page would not be ready.
        shadowOf(sys).webViewClient.onPageFinished(sys, shadowOf(sys).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page asks for a picture; the user takes "from the gallery" and picks [file]. Returns the page's answer. */
    private fun pickFromGallery(handler: String, file: File): String? {
        web.page(handler, JSONObject().put("imageResizer", false))
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        (dialog.getListAdapter() as PlainListDialogAdapter).itemClicked(1)
        // The gallery choice starts an ACTION_PICK activity for a result; the picked file's Uri is
        // returned to it with RESULT_OK.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(sys).lastEvaluatedJavascript
    }

    /** The user grants what the screen asked for last; the result comes back under [code]. */
    private fun grant(code: Int) {
        val names = shadowOf(activity).lastRequestedPermission.requestedPermissions
        // The permissions are also granted in the application shadow, so later permission checks
        // by the screen succeed rather than asking again.
        shadowOf(activity.application).grantPermissions(*names)
        // code must be the request code the screen asked with (304 for the phone, 123 for the
        // camera, 124 for location), or the screen will not continue its flow.
        activity.onRequestPermissionsResult(code, names, IntArray(names.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsThePageWithStyle01ToolbarAndTitle() {
        open()
        // The relative path in "data" is resolved against the server URL, for example
        // "/pages/goods/detail.html" becomes server URL + that path.
        assertEquals("${TestSupport.server.url()}/pages/goods/detail.html", shadowOf(sys).lastLoadedUrl)
        val toolbar = activity.findViewById<View>(R.id.toolbarWeb)
        assertEquals(View.VISIBLE, toolbar.visibility)
        shadowOf(sys).webChromeClient.onReceivedTitle(sys, "商品详情")
        assertEquals("商品详情", toolbar.findViewById<TextView>(R.id.toolbar_title).text.toString())
        toolbar.findViewById<View>(R.id.toolbar_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chooseImageAndChooseImageMoreSendThePickedFileAsBase64() {
        open()
        val file = File(activity.cacheDir, "picked.png").apply { writeText("hello") }
        // The page gets the file bytes as base64: "hello" encodes to aGVsbG8= and "world" to
        // d29ybGQ=, which shows that each handler reads the file fresh.
        assertTrue(pickFromGallery("chooseImage", file)!!.contains("base64,aGVsbG8="))
        file.writeText("world")
        assertTrue(pickFromGallery("chooseImageMore", file)!!.contains("base64,d29ybGQ="))
    }

    @Test
    fun callphoneOpensTheDialerAfterThePermission() {
        open()
        web.page("callphone", "4008001234")
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // The permission request itself shows up as a started activity, so it is taken off the
        // queue here; that leaves the dial intent next after grant.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        grant(304)
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4008001234", dial.dataString)
        // A null here proves that exactly one dial intent was started.
        assertNull("the dialer opens once", shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun qrcodescanAndGetLocationAnswerThePageAfterThePermission() {
        open()
        web.page("qrcodescan")
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        grant(123)
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        // Set before the scanner is built, so the CaptureActivity built below finishes with this
        // text as its result.
        CaptureActivity.scanResult = "YX8888-42"
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.lastScript()!!.contains("YX8888-42"))
        web.page("qrcodescan")
        // The second scan asks for no permission and goes straight to the scanner, which is
        // started with request code 111.
        assertEquals("the permission is held now", 111, shadowOf(activity).nextStartedActivityForResult.requestCode)

        val position = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.17 }
        val locations = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The same position is set for both GPS and network providers, so 30.25 and 120.17 come
        // back whichever provider the screen reads.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(locations).setLastKnownLocation(it, position) }
        web.page("getLocation")
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        grant(124)
        val answer = web.lastScript()!!
        assertTrue(answer, answer.contains("30.25") && answer.contains("120.17"))
    }

    @Test
    fun showshadeMakesBackCloseTheShadeFirst() {
        open()
        // With isShadePage true, the first back press only sends closeshade to the page; the
        // second runs delmemo and finishes the screen.
        web.page("showshade", JSONObject().put("isShadePage", true))
        activity.onBackPressed()
        assertTrue(shadowOf(sys).lastEvaluatedJavascript!!.contains("closeshade"))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(shadowOf(sys).lastEvaluatedJavascript!!.contains("delmemo"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backGoesBackInThePageHistory() {
        open()
        // Two history entries make canGoBack true, so back calls goBack once instead of finishing.
        shadowOf(sys).pushEntryToHistory(shadowOf(sys).lastLoadedUrl)
        shadowOf(sys).pushEntryToHistory("${TestSupport.server.url()}/pages/goods/list.html")
        activity.onBackPressed()
        assertEquals(1, shadowOf(sys).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aFailedLoadShowsTheErrorPageWhoseRefreshReopensThePage() {
        open()
        val web = web
        // Uses the older error callback (code -2); this counts as a failed page, so the web view
        // is taken out of the layout.
        shadowOf(sys).webViewClient.onReceivedError(sys, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(sys).lastLoadedUrl)
        assertEquals(null, web.parent)
        activity.findViewById<View>(R.id.refreshBtn).performClick()
        val reopen = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, reopen.component!!.className)
        // The refresh reopens the screen with the same relative url it was first given, then
        // finishes the failed one.
        assertEquals("/pages/goods/detail.html", JSONObject(reopen.getStringExtra("data")!!).getString("url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAddressPickEndsTheScreenWithTheAddress() {
        open("/pages/address/list.html")
        val picked = "${TestSupport.server.url()}/pages/order/confirm.html?addr_id=7"
        // On the address list page, a navigation to the order confirm page is intercepted (true is
        // returned), and the screen ends with RC_ACTIVITY_CODE and that URL as its result.
        assertTrue(shadowOf(sys).webViewClient.shouldOverrideUrlLoading(sys, picked))
        assertEquals(WebViewActivity.RC_ACTIVITY_CODE, shadowOf(activity).resultCode)
        assertEquals(picked, shadowOf(activity).resultIntent.getStringExtra("url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savemorepicSavesTheImagesToTheGallery() {
        open()
        val dir = File(Environment.getExternalStorageDirectory(), "slsc")
        // One URL exists on the stub server and one does not.
        web.page("savemorepic", JSONArray().put("${TestSupport.server.url()}/files/586912345678.png")
            .put("${TestSupport.server.url()}/files/missing.png"))
        // Saving runs off the main thread, so this polls the looper for up to 10 seconds for the
        // saved-to-album toast.
        assertTrue(TestSupport.idleUntil(10000) { ShadowToast.getTextOfLatestToast() == "已保存图片到相册" })
        assertEquals("the image that fails is skipped", 1, dir.listFiles()!!.size)
    }

    @Test
    fun comingBackToAScreenOpenedWithoutAPageKeepsIt() {
        // Built with no intent, so there is no "data" extra and no page to load.
        val screen = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        screen.pause().stop().restart().start().resume()
        assertFalse(screen.get().isFinishing)
    }

    @Test
    fun aCancelledFileChooserAndAnAlertStillAnswerThePage() {
        val answers = mutableListOf<Array<Uri>?>()
        fun choose(screen: Activity, view: android.webkit.WebView) {
            // The chooser callback records each answer; a cancelled chooser must still answer,
            // with null, or the page would never learn it was cancelled.
            assertTrue(shadowOf(view).webChromeClient.onShowFileChooser(view, { answers += it }, null))
            val chooser = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        }
        open()
        choose(activity, sys)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // mHomeFragment is a static field, filled once MainActivity has been set up.
        val tab = MainActivity.mHomeFragment!!.webView.view as android.webkit.WebView
        choose(main, tab)
        assertEquals(listOf(null, null), answers)

        var answered: android.webkit.JsResult? = null
        val alert = android.webkit.JsResult { answered = it }
        assertTrue(shadowOf(tab).webChromeClient.onJsAlert(tab, tab.url, "已保存", alert))
        // The chrome client handled the alert itself and confirmed the same JsResult it was given.
        assertTrue(answered === alert && alert.result)
    }

    @Test
    fun aFailedImageLeavesThePageWhereAFailedPageShowsTheErrorPage() {
        fun fail(view: android.webkit.WebView, page: Boolean) = shadowOf(view).webViewClient.onReceivedError(view,
            object : WebResourceRequest {
                override fun getUrl() = Uri.parse("${TestSupport.server.url()}/files/missing.png")
                // page decides isForMainFrame, which is what separates a failed page from a failed
                // sub-resource such as an image.
                override fun isForMainFrame() = page
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            },
            object : WebResourceError() {
                override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
            })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = MainActivity.mHomeFragment!!.webView
        // A failed image on the home tab leaves its web view attached.
        fail(tab.view as android.webkit.WebView, false)
        assertNotNull(tab.parent)
        open()
        // Keeps the reference, since after the main-frame failure below the view is detached and a
        // new lookup may not find it.
        val web = web
        fail(sys, false)
        assertNotNull(web.parent)
        fail(sys, true)
        // Only the main-frame failure removes the web view to show the error page.
        assertNull(web.parent)
    }
}
