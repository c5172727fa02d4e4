/*
 * Sends push broadcasts to the app's own receiver and drives the H5 bridge handlers on
 * MainActivity, then checks the screen or page answer each one produces. A registration id
 * broadcast has to be kept by the receiver so that the page can read it later. An opened
 * notification is routed by its extra JSON either to the H5 screen or to the main screen.
 * appPlayMedia is called through the home fragment's web view, and its started intent is replayed
 * into the video player or the image pager to check what they show and how back behaves.
 */
package com.alnorix.yixiang

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.alnorix.yixiang.TestSupport.page
import com.alnorix.yixiang.ui.activity.VideoActivity
import com.alnorix.yixiang.ui.activity.ViewPagerActivity
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.orhanobut.hawk.Hawk
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 12: the push receiver, the push id the page asks for, and the media screens appPlayMedia opens. */
@RunWith(RobolectricTestRunner::class)
class PushMediaTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.server
        Hawk.deleteAll()
    }

    private fun broadcast(action: String, extra: String, value: String) {
        // setPackage limits delivery to this app's receivers; idling afterwards lets the
        // receiver's work run before the caller checks.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(extra, value))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun main(): MainActivity {
        // The static home fragment is cleared, so the new MainActivity sets up its own, which the
        // tests then read.
        MainActivity.mHomeFragment = null
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun notificationOpened(extra: String): Intent {
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, extra)
        // The receiver starts its activity from the application, so the start is read from the
        // application's queue.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun pageGetsRegistrationIdTheReceiverKept() {
        // The registration broadcast comes before the main screen is built, so the page can only
        // get the id if the receiver stored it.
        broadcast(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "190e35f7e0a1b2c3d4e")
        main()
        val web = MainActivity.mHomeFragment!!.webView
        val sys = web.view as android.webkit.WebView
        // Runs the web view client's page-finished callback by hand, on the system web view inside
        // the X5 wrapper, before the page asks anything.
        shadowOf(sys).webViewClient.onPageFinished(sys, sys.url)
        val answer = web.page("getPushRegistrationId")
        // The answer doubles as the failure message, so a mismatch shows what the page got.
        assertTrue(answer, answer!!.contains("190e35f7e0a1b2c3d4e"))
    }

    @Test
    fun openedNotificationStartsH5ScreenWithItsPage() {
        val url = "${TestSupport.server.url()}/packageCps/product/index?goodsId=586912345678"
        // The url and style sit under event_params in the notification's extra.
        val intent = notificationOpened("""{"event_params":{"url":"$url","style":"style01"}}""")
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(url, screen.mWebView!!.url)
    }

    @Test
    fun malformedNotificationStartsMainScreen() {
        // Without event_params, the receiver starts the main screen instead.
        val intent = notificationOpened("""{"url":"nothing here"}""")
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun appPlayMediaWithUrlOpensPlayer() {
        val main = main()
        val video = "${TestSupport.server.url()}/files/clip.mp4"
        // A url in the payload selects the video player, with img sent alongside.
        MainActivity.mHomeFragment!!.webView.page("appPlayMedia", JSONObject().put("url", video).put("img", "${TestSupport.server.url()}/files/586912345678.png"))
        val intent = shadowOf(main).nextStartedActivity
        val player = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        val jz = player.findViewById<JzvdStd>(R.id.jz_video)
        assertEquals(video, jz.jzDataSource.currentUrl)
        jz.gotoFullscreen()
        // The first back press only leaves full screen; the second one finishes the player.
        player.onBackPressed()
        assertEquals("back leaves full screen first", Jzvd.SCREEN_NORMAL, jz.screen)
        assertFalse(player.isFinishing)
        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    @Test
    fun appPlayMediaWithoutUrlOpensPagerOnImages() {
        val main = main()
        val images = JSONArray().put("${TestSupport.server.url()}/files/586912345678.png").put("${TestSupport.server.url()}/files/612300098765.png")
        // With no url, imgList and imgidx 1 open the pager on the second of two images.
        MainActivity.mHomeFragment!!.webView.page("appPlayMedia", JSONObject().put("imgList", images).put("imgidx", 1))
        val intent = shadowOf(main).nextStartedActivity
        val pager = Robolectric.buildActivity(ViewPagerActivity::class.java, intent).setup().get().findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
    }
}
