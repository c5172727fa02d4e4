/*
 * Robolectric tests that open the H5 screen or the main screen's tabs, call named bridge handlers
 * through page(...) and check the visible effects. These effects include finished or started
 * activities, the clipboard, toasts, cache files, the status bar colour, soft input, Hawk values,
 * cookies and the last script sent back to the page. Helpers build each screen, replay the end of
 * its page load, answer permission requests and idle the main looper so that posted work runs
 * before assertions. Hawk storage and the Taobao trade hook are reset before each test, and the
 * scan and Taobao login hooks after it.
 */
package com.alnorix.yixiang

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.jpush.android.api.JPushInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.ali.auth.third.core.model.Session
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alnorix.yixiang.TestSupport.lastScript
import com.alnorix.yixiang.TestSupport.page
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.ui.activity.VideoActivity
import com.alnorix.yixiang.ui.activity.ViewPagerActivity
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.alnorix.yixiang.view.X5WebView
import com.alnorix.yixiang.wxapi.WXPayEntryActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.client.android.CaptureActivity
import com.orhanobut.hawk.Hawk
import com.tencent.smtt.sdk.CookieManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 9: the handlers JsMethod registers on every page and tab, driven as a page drives them. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Kept so that a test can deliver a new intent to the main screen built by main().
     */
    private lateinit var mainScreen: ActivityController<MainActivity>
    private val server get() = TestSupport.server

    @Before
    fun setUp() {
        // Evaluated only to read TestSupport.server before any screen is built.
        server
        // Clears uid, skey and every other Hawk value, so one test's session never reaches the
        // next.
        Hawk.deleteAll()
        AlibcTrade.lastUrl = null
    }

    @After
    fun tearDown() {
        CaptureActivity.scanResult = null
        AlibcLogin.testSession = null
    }

    /**
     * Runs every task posted to the paused main looper; the tests call it after each action whose
     * effect is posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The page in [web] finished loading, as Chromium reports it: the bridge now answers the page. */
    private fun loaded(web: X5WebView): X5WebView {
        // The wrapped view is cast to the platform WebView so that its shadow can replay
        // onPageFinished with the last loaded URL.
        val sys = web.view as android.webkit.WebView
        shadowOf(sys).webViewClient.onPageFinished(sys, shadowOf(sys).lastLoadedUrl)
        idle()
        return web
    }

    /**
     * Last URL the platform WebView was asked to load; the tests compare it to detect reloads.
     */
    private fun X5WebView.lastUrl() = shadowOf(view as android.webkit.WebView).lastLoadedUrl

    /** The H5 screen as the app opens it, with the page of [url] loaded. */
    private fun h5(url: String = "/pages/goods/detail.html"): WebViewActivity {
        // The screen reads its page URL from a JSON string extra named data, for example
        // {"url":"/pages/goods/detail.html"}.
        val intent = Intent(app, WebViewActivity::class.java).putExtra("data", JSONObject().put("url", url).toString())
        // setup() drives create, start and resume before the page is marked as loaded.
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get().also { loaded(it.mWebView!!) }
    }

    private val WebViewActivity.web get() = mWebView!!

    /** The main screen on its home tab, with the home page loaded. */
    private fun main(): MainActivity {
        // Tab state is static and survives between tests, so it is reset to the home tab with no
        // fragment before building.
        MainActivity.mHomeFragment = null
        MainActivity.currentTabIndex = R.id.navigation_home
        mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Denies the permission request the main screen makes during setup, so that it is answered
        // before the tests continue.
        answer(mainScreen.get(), false)
        return mainScreen.get().also { loaded(home()) }
    }

    /**
     * The home tab's web view, taken from the static fragment reference that main() cleared and
     * that setup filled again.
     */
    private fun home() = MainActivity.mHomeFragment!!.webView

    private fun started(from: Activity, cls: Class<*>): Intent {
        // nextStartedActivity removes the intent from the queue, so each call checks the next
        // start in order.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** The user answers the system's permission dialog for the last request the screen made (names, [granted]). */
    private fun answer(screen: Activity, granted: Boolean): Array<String> {
        // Replays the platform's permission result through the internal activity-result path,
        // using the request's own code, its names and one grant or deny code per name, as the
        // system dialog would.
        val request = shadowOf(screen).lastRequestedPermission
        val names = request.requestedPermissions
        // Granting in the shadow application first makes later permission checks agree with the
        // result delivered.
        if (granted) shadowOf(screen.application).grantPermissions(*names)
        val results = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        idle()
        return names
    }

    @Test
    fun backClosesTheH5PageButNotATab() {
        val page = h5()
        page.web.page("back", "true")
        assertTrue(page.isFinishing)
        val main = main()
        home().page("back")
        assertFalse(main.isFinishing)
    }

    @Test
    fun pushOpensANewH5PageOrTaobaoForATaobaoUrl() {
        val page = h5()
        page.web.page("push", JSONObject().put("url", "/pages/goods/list.html"))
        val next = shadowOf(page).nextStartedActivityForResult
        assertEquals(200, next.requestCode)
        // A relative URL opens another H5 screen whose page URL is resolved against the test
        // server.
        val opened = Robolectric.buildActivity(WebViewActivity::class.java, next.intent).setup().get()
        assertEquals("${server.url()}/pages/goods/list.html", opened.web.lastUrl())

        // A Taobao item URL goes to AlibcTrade instead of a new screen, and the trade hook records
        // the URL it was given.
        page.web.page("push", JSONObject().put("url", "https://item.taobao.com/item.htm?id=586912345678").put("pid", "mm_1"))
        assertEquals("https://item.taobao.com/item.htm?id=586912345678", AlibcTrade.lastUrl)
    }

    @Test
    fun disPresentClosesThePresentedPage() {
        val page = h5()
        page.web.page("disPresent")
        assertTrue(page.isFinishing)
    }

    @Test
    fun switchShowsTheMainTab() {
        val main = main()
        val page = h5()
        page.web.page("switch", "circles")
        val intent = started(page, MainActivity::class.java)
        // Delivers the started intent to the main screen that is already running, as a new intent.
        mainScreen.newIntent(intent)
        idle()
        assertEquals(R.id.navigation_circles, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertTrue(main.mCirclesFragment!!.isVisible)
    }

    @Test
    fun refreshBottomTabBarAndLoginsuccessReloadTheTabs() {
        val main = main()
        // Selecting the circles tab creates its fragment and web view.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_circles
        idle()
        val circles = main.mCirclesFragment!!.webView
        // Both tabs are set to about:blank, so that a reload shows up as a change in the last
        // loaded URL.
        circles.loadUrl("about:blank")
        home().loadUrl("about:blank")
        // With circles as its argument, only the circles tab reloads, to its configured path.
        home().page("refreshBottomTabBar", "circles")
        assertEquals(ApiService.config.circlePagePath, circles.lastUrl())
        assertEquals("about:blank", home().lastUrl())

        // loginsuccess sent from any H5 page reloads the home tab of the running main screen.
        h5().web.page("loginsuccess")
        assertEquals(ApiService.config.homePagePath, home().lastUrl())
    }

    @Test
    fun shearPlateAndGetClipboardContentCopyToTheClipboard() {
        val page = h5()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        page.web.page("shearPlate", "YX8888")
        assertEquals("YX8888", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // getClipboardContent also writes its argument to the clipboard and shows the copied
        // toast.
        page.web.page("getClipboardContent", "https://shop.example/i/7")
        assertEquals("https://shop.example/i/7", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制内容到剪切板", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun getCacheTellsTheSizeAndClearCacheFileClearsItAfterTheDialog() {
        val page = h5()
        // A 2048-byte file, which accounts for the expected 2.0K reported size.
        val cached = File(page.cacheDir, "img.cache").apply { writeBytes(ByteArray(2048)) }
        assertTrue(page.web.page("getCache")!!.contains("2.0K"))
        page.web.page("clearCacheFile")
        // clearCacheFile only opens a confirmation dialog; the file survives until the dialog's
        // positive button is pressed.
        assertTrue(cached.exists())
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertFalse(cached.exists())
        // After clearing, the script sent back to the page carries true.
        assertTrue(page.web.lastScript()!!.contains("true"))
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun getVersionAnswersTheVersionName() {
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName!!
        // The answer is JSON escaped inside a script string, hence the backslash-escaped quotes
        // around responseData.
        assertTrue(h5().web.page("getVersion")!!.contains("\\\"responseData\\\":\\\"$version\\\""))
    }

    @Test
    fun setStatusBarColorColoursTheStatusBar() {
        val page = h5()
        page.web.page("setStatusBarColor", "#FF5000")
        assertEquals(0xFFFF5000.toInt(), page.window.statusBarColor)
        // Color.parseColor accepts only #RRGGBB or #AARRGGBB, so this four-digit value is
        // rejected.
        page.web.page("setStatusBarColor", "#FF50")
        assertEquals("not a colour: the bar stays", 0xFFFF5000.toInt(), page.window.statusBarColor)
    }

    @Test
    fun showkeyboardAndHidekeyboardToggleTheSoftInput() {
        val page = h5()
        val imm = shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        // The web view takes focus first so that the soft input can be shown for it.
        page.web.requestFocus()
        page.web.page("showkeyboard")
        assertTrue(imm.isSoftInputVisible)
        page.web.page("hidekeyboard")
        assertFalse(imm.isSoftInputVisible)
    }

    @Test
    fun getLocationAnswersThePositionAfterThePermission() {
        val main = main()
        val position = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.17 }
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS and network both get the same fix, so whichever provider is chosen yields 30.25,
        // 120.17.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, position)
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position)
        home().page("getLocation")
        // The position is answered only after the permission grant has been delivered.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in answer(main, true))
        val answer = home().lastScript()!!
        assertTrue(answer, answer.contains("30.25") && answer.contains("120.17"))
    }

    @Test
    fun qrcodescanOpensTheScannerAfterThePermissionAndSendsTheResult() {
        val main = main()
        home().page("qrcodescan")
        assertTrue(Manifest.permission.CAMERA in answer(main, true))
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        // Set before the scanner activity is built and its result is read.
        CaptureActivity.scanResult = "YX8888-42"
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        // Feeds the scanner's result code and intent back to the main screen for the original
        // request.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        idle()
        val answer = home().lastScript()!!
        assertTrue(answer, answer.contains("YX8888-42"))
    }

    @Test
    fun appPlayMediaOpensTheVideoOrTheImagePager() {
        val page = h5()
        // A url with an img opens the video screen; an imgs array with an index opens the image
        // pager, whose data extra holds the list.
        page.web.page("appPlayMedia", JSONObject().put("url", "${server.url()}/v.mp4").put("img", "${server.url()}/p.png"))
        val video = started(page, VideoActivity::class.java)
        assertEquals("${server.url()}/v.mp4", video.getStringExtra(VideoActivity.urlKey))
        assertEquals("${server.url()}/p.png", video.getStringExtra(VideoActivity.imgKey))
        page.web.page("appPlayMedia", JSONObject().put("index", 1).put("imgs", org.json.JSONArray().put("a.png").put("b.png")))
        assertTrue(started(page, ViewPagerActivity::class.java).getStringExtra("data")!!.contains("b.png"))
    }

    /**
     * A signed-in session as these tests model it: uid and skey in Hawk, plus a uid cookie for the
     * test server.
     */
    private fun signedIn() {
        Hawk.put("uid", "10001")
        Hawk.put("skey", "k1")
        CookieManager.getInstance().setCookie(server.url(), "uid=10001")
    }

    @Test
    fun appLoginClearsTheSessionAndOpensLogin() {
        signedIn()
        val page = h5()
        page.web.page("appLogin")
        assertNull(Hawk.get<String>("uid"))
        assertNull(CookieManager.getInstance().getCookie(server.url()))
        val login = shadowOf(page).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // appLogin starts login for a result with code 101, whereas appLogout finishes the page
        // and starts login flagged isFromBottomBar.
        assertEquals(101, login.requestCode)
    }

    @Test
    fun appLogoutClearsTheSessionAndOpensLogin() {
        signedIn()
        val page = h5()
        page.web.page("appLogout")
        assertNull(Hawk.get<String>("skey"))
        assertNull(CookieManager.getInstance().getCookie(server.url()))
        assertTrue(page.isFinishing)
        assertTrue(started(page, LoginActivity::class.java).getBooleanExtra("isFromBottomBar", false))
    }

    @Test
    fun getPushRegistrationIdAnswersTheIdJPushRegistered() {
        main()
        // Before JPush broadcasts a registration id, the answer has no responseId.
        assertFalse(home().page("getPushRegistrationId")!!.contains("responseId"))
        // The registration id arrives as a broadcast addressed to the app's own package; after it,
        // the handler answers with that id.
        app.sendBroadcast(Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "160a3797c8e4a1b2"))
        idle()
        assertTrue(home().page("getPushRegistrationId")!!.contains("160a3797c8e4a1b2"))
    }

    @Test
    fun trustLoginSignsInToTaobaoAndTaobaoLogoutSignsOut() {
        signedIn()
        // The login hook supplies this session as the signed-in Taobao user.
        AlibcLogin.testSession = Session().apply { userid = "tb9"; nick = "淘宝用户"; topAccessToken = "tok"; topExpireTime = "3600" }
        val page = h5()
        // Counts the requests served so far, so that the wait below looks only at requests made by
        // trustLogin.
        val served = server.requests().size
        page.web.page("trustLogin", JSONObject().put("channel", "taobao"))
        assertTrue(AlibcLogin.getInstance().isLogin)
        // After login, the handler opens Taobao's OAuth authorize page through AlibcTrade.
        assertTrue(AlibcTrade.lastUrl!!.startsWith("https://oauth.taobao.com/authorize?"))
        // The callback POST is sent asynchronously, so the test idles until it appears among the
        // new requests.
        assertTrue(TestSupport.idleUntil { "POST /user/callbackTaoBao" in server.requests().drop(served) })

        assertTrue(page.web.page("taobao", "logout")!!.contains("onSuccess"))
        assertFalse(AlibcLogin.getInstance().isLogin)
    }

    private fun payResult(errCode: Int) {
        // Sends the same local action and errCode extra that WXPayEntryActivity broadcasts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(WXPayEntryActivity.PAY_ACTION).putExtra("errCode", errCode))
        idle()
    }

    @Test
    fun wxpayTellsWechatIsMissingAndThePayResultReachesThePage() {
        val page = h5()
        val order = JSONObject().put("appid", "wx1").put("prepayid", "p1").put("orderid", "O42")
        page.web.page("wxpay", order.put("returnUrl", "/pages/order/done.html"))
        // WeChat is not installed in the test, so only the toast appears, yet a later result
        // broadcast is still applied to this order.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        payResult(0)
        // errCode 0 loads the order's returnUrl, resolved against the test server.
        assertEquals("${server.url()}/pages/order/done.html", page.web.lastUrl())

        // A pay left without a result does not take the next pay's result.
        page.web.page("wxpay", JSONObject(order.toString()).put("orderid", "O41"))
        page.web.page("wxpay", order)
        payResult(-2)
        // After O41 and then O42 are started, the cancel code -2 reaches the page as cancelpay
        // carrying O42, the order started last.
        assertTrue(page.web.lastScript()!!.contains("cancelpay") && page.web.lastScript()!!.contains("O42"))
    }
}
