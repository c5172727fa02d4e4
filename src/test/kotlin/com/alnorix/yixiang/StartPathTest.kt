/*
 * Checks the start path on Robolectric with the app's hosts pointed at TestSupport.server. It
 * covers the agreement links, agreeing, the guide pages, later starts, deep links, tab behaviour,
 * the notification prompt and leaving with back. Views are found by flattening the whole decor
 * tree with all and views, and dialogs are picked out by a text view that shows their title.
 * Starts are checked by taking queued intents from the shadow and launching them with next. reset
 * runs both before and after each test to clear Hawk storage and MainActivity's statics, so no
 * test sees another's first-run flag, session or tab.
 */
package com.alnorix.yixiang

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alnorix.yixiang.network.ApiService.Companion.config
import com.alnorix.yixiang.ui.activity.GuideActivity
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.ui.activity.SplashActivity
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The start path: splash, agreement, guide, main tabs. */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Reading the property starts the server once and points both host properties at it, and
        // this happens before any activity is built.
        TestSupport.server
        reset()
    }

    @After
    fun reset() {
        // A stored "isFirst" of false or a leftover "uid" would change which screen the splash
        // opens and whether tabs ask for login.
        Hawk.deleteAll()
        MainActivity.mHomeFragment = null
        // These statics outlive activity instances, so each test starts on the home tab with no
        // home fragment.
        MainActivity.currentTabIndex = R.id.navigation_home
    }

    /**
     * Runs the tasks posted to the main looper, such as work queued by clicks or fragment changes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A pre-order list of the view and all its descendants, hidden ones included.
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf()

    private inline fun <reified T : View> views(v: View): List<T> = all(v).filterIsInstance<T>()

    /**
     * Reads the last URL the first WebView was told to load, not a page it may have moved on to.
     */
    private fun url(a: Activity) = shadowOf(views<WebView>(a.window.decorView).first()).lastLoadedUrl

    private fun shows(f: Fragment?, path: String) {
        // Fails with a NullPointerException if the fragment was never created, and isVisible also
        // requires it to be added and not hidden.
        assertTrue(f!!.isVisible)
        assertEquals(path, shadowOf(views<WebView>(f.requireView()).first()).lastLoadedUrl)
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * generateSequence stops at the first null, so this drains every queued start and fails if any
     * of them targets LoginActivity. It also empties the queue for any later next call.
     */
    private fun noLogin(main: MainActivity) = assertTrue(generateSequence { shadowOf(main).nextStartedActivity }
        .none { it.component?.className == LoginActivity::class.java.name })

    private fun splash(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    private fun main(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()

    private fun tab(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Takes the last matching dialog, so a title shown twice resolves to the newest one; it throws
     * if no shown dialog has that title.
     */
    private fun dialog(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
        .last { d -> views<TextView>(d.window!!.decorView).any { it.text == title } }

    @Test
    fun firstStartAgreementLinksOpenAgreementAndPolicyInH5Screen() {
        val splash = splash()
        // The message is taken as the first text view with a transformation method, and its
        // transformed text, not its raw text, is searched for URLSpans.
        val message = views<TextView>(dialog("用户协议与隐私政策").window!!.decorView).first { it.transformationMethod != null }
        val shown = message.transformationMethod.getTransformation(message.text, message) as Spanned
        val links = shown.getSpans(0, shown.length, URLSpan::class.java)
        // These URLSpan urls are the link labels themselves rather than web addresses. Each click
        // must start WebViewActivity at the configured page plus "?isPush=1".
        for ((link, page) in listOf("用户协议" to config.agreePagePath, "隐私政策" to config.policyPagePath)) {
            links.first { it.url == link }.onClick(message)
            assertEquals("$page?isPush=1", url(next(splash, WebViewActivity::class.java)))
        }
    }

    @Test
    fun agreeingOpensGuide() {
        val splash = splash()
        dialog("用户协议与隐私政策").getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        next(splash, GuideActivity::class.java)
        // The splash must also finish once it starts the guide.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun guidePagesMoveIndicatorAndEnterOpensMainAndEndsFirstRun() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.view_pager)
        val enter = guide.findViewById<View>(R.id.btn_enter)
        // Only pages 1 and 2 are visited. Each move must check that page's radio button, and the
        // enter button is visible only on page 2.
        for ((page, radio) in listOf(1 to R.id.radio1, 2 to R.id.radio2)) {
            pager.currentItem = page
            idle()
            assertEquals(radio, guide.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId)
            assertEquals(if (page == 2) View.VISIBLE else View.GONE, enter.visibility)
        }
        enter.performClick()
        idle()
        next(guide, MainActivity::class.java)
        // The default true is returned when the key is absent, so this passes only if entering
        // stored false.
        assertFalse(Hawk.get("isFirst", true))
    }

    @Test
    fun laterStartOpensMainWithoutAgreement() {
        // With the first-run flag already false, no dialog may appear and the splash goes straight
        // to main.
        Hawk.put("isFirst", false)
        val splash = splash()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        next(splash, MainActivity::class.java)
    }

    @Test
    fun ownLinkWithoutWebUrlOpensMainAfterSplashDelay() {
        // A link in the app's own scheme with no url parameter. Nothing starts at once; idleUntil
        // keeps running the looper for up to 5000 ms until the splash is finishing, and then its
        // queued start is read.
        val splash = splash(Intent(Intent.ACTION_VIEW, Uri.parse("com.alnorix.yixiang://open")))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(TestSupport.idleUntil(5000) { splash.isFinishing })
        next(splash, MainActivity::class.java)
    }

    @Test
    fun deepLinkOpensItsPage() {
        val page = TestSupport.server.url() + "/pages/goods/detail?id=7"
        // The page is encoded into the url parameter so that its own "?", "=" and "/" do not split
        // the outer link's query.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("com.alnorix.yixiang://open?url=" + Uri.encode(page)))
        // Resolves the link through the package manager, so the manifest's intent filter is tested
        // as well as the activity.
        assertEquals(SplashActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        assertEquals(page, url(next(splash(link), WebViewActivity::class.java)))
    }

    @Test
    fun homeAndCirclesOpenAtOnce() {
        val main = main().get()
        // The home fragment is read from MainActivity's static field, while the other tabs'
        // fragments are instance fields.
        shows(MainActivity.mHomeFragment, config.homePagePath)
        tab(main, R.id.navigation_circles)
        shows(main.mCirclesFragment, config.circlePagePath)
        assertFalse(MainActivity.mHomeFragment!!.isVisible)
        noLogin(main)
    }

    @Test
    fun aRecreatedMainScreenShowsItsOwnHomeTab() {
        val controller = main()
        controller.recreate()
        idle()
        // An identity check: after recreate, the static fragment must belong to the new activity,
        // not the destroyed one.
        assertTrue(MainActivity.mHomeFragment!!.activity === controller.get())
        shows(MainActivity.mHomeFragment, config.homePagePath)
    }

    @Test
    fun entranceShopMineWithoutSessionOpenLogin() {
        val main = main().get()
        for (id in listOf(R.id.navigation_entrance, R.id.navigation_shop, R.id.navigation_mine)) {
            tab(main, id)
            // Each tab needing a session queues a LoginActivity start instead of switching, which
            // is why home is still visible afterwards.
            assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        assertTrue(MainActivity.mHomeFragment!!.isVisible)
    }

    @Test
    fun entranceShopMineWithSessionShowTheirPages() {
        Hawk.put("uid", "10001")
        val main = main().get()
        tab(main, R.id.navigation_entrance)
        shows(main.mEntranceFragment, config.brandPagePath)
        tab(main, R.id.navigation_shop)
        shows(main.mShopFragment, config.vipPagePath)
        tab(main, R.id.navigation_mine)
        shows(main.mMineFragment, config.myPagePath)
        noLogin(main)
    }

    @Test
    fun reselectingTabReloadsItsStartPage() {
        val main = main().get()
        // Loads another page into the home web view so that reselecting home can be seen to load
        // the home path again.
        MainActivity.mHomeFragment!!.webView.loadUrl(config.appHost + "/pages/goods/detail?id=7")
        tab(main, R.id.navigation_home)
        shows(MainActivity.mHomeFragment, config.homePagePath)
    }

    @Test
    fun switchDataIntentSwitchesTab() {
        val controller = main()
        // newIntent delivers to the running activity, so the "circles" extra must switch tabs
        // without a new screen.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("switchData", "circles"))
        idle()
        val main = controller.get()
        assertEquals(R.id.navigation_circles, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        shows(main.mCirclesFragment, config.circlePagePath)
    }

    @Test
    fun notificationPromptOpensSettings() {
        // With notifications off, the prompt dialog checked below must appear during onCreate.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val main = main().get()
        dialog("开启通知").getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        // The package extra makes the settings screen open on this app's entry.
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun backTwiceWithinThreeSecondsLeaves() {
        val main = main().get()
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        var exit: Int? = null
        System.setSecurityManager(object : SecurityManager() { // AppUtils.exitApp ends in System.exit: refuse it
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) { exit = status; throw SecurityException() }
        })
        // finally removes the manager even when onBackPressed throws, so later code is not stopped
        // from exiting.
        try { main.onBackPressed() } finally { System.setSecurityManager(null) }
        // The recorded status shows the exit was asked for with status 0.
        assertEquals(0, exit)
        assertTrue(main.isFinishing)
    }
}
