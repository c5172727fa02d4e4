/*
 * Drives MainActivity under Robolectric with text placed in the clipboard, then checks the product
 * offer dialog and where its "see" and "buy" buttons lead. Each test goes through resume, which
 * copies the text, marks the request count and builds a fresh activity; dialogOn then waits for
 * the dialog to show. Request checks read only what the shared server received after the last
 * mark, so mark must come before the action being checked. Sign-in state comes from a server
 * registration plus AlibcLogin.testSession, which tearDown clears, and setUp resets
 * AlibcTrade.lastUrl so each test sees only its own trade URL.
 */
package com.alnorix.yixiang

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.customview.getCustomView
import com.ali.auth.third.core.model.Session
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.orhanobut.hawk.Hawk
import com.tencent.smtt.sdk.CookieManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 11: on resume a product word in the clipboard offers the product; "see" and "buy" go on from there. */
@RunWith(RobolectricTestRunner::class)
class ClipboardTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks the application context for the clipboard service afresh.
     */
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    private val server get() = TestSupport.server

    @Before
    fun setUp() {
        // Read only so TestSupport.server is reached before each test; the value is discarded.
        server
        // Stored keys, cookies and the last trade URL are all cleared, so a session or URL from an
        // earlier test cannot change which path buy takes.
        Hawk.deleteAll()
        CookieManager.getInstance().removeAllCookie()
        AlibcTrade.lastUrl = null
    }

    @After
    fun tearDown() {
        // Clears the session set by the tests that need a logged-in Taobao account, so later tests
        // run with none.
        AlibcLogin.testSession = null
    }

    /**
     * Count of server requests already seen at the last mark; served() drops that many. For
     * example, 7 at mark and 9 now leaves the last 2.
     */
    private var served = 0

    /** "METHOD /path" of the requests the server got since [mark]. */
    private fun served() = server.requests().drop(served)

    private fun mark() { served = server.requests().size }

    private fun copy(text: String) = clipboard.setPrimaryClip(ClipData.newPlainText(null, text))

    /** The main screen resumed with [text] in the clipboard. */
    private fun resume(text: String): MainActivity {
        copy(text)
        mark()
        // Static field that outlives activity instances; cleared so the new MainActivity does not
        // start from one left by an earlier test.
        MainActivity.mHomeFragment = null
        // setup() runs the activity through create, start and resume, and the clipboard is read on
        // resume.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun dialogOn(text: String): MainActivity {
        val main = resume(text)
        // The dialog appears asynchronously, so the test idles until it shows instead of checking
        // right after setup.
        assertTrue(TestSupport.idleUntil { main.mDialog?.isShowing == true })
        return main
    }

    private fun MainActivity.click(id: Int) {
        mDialog!!.getCustomView().findViewById<Button>(id).performClick()
        // Idling the main looper lets the click's posted work run before the caller looks at its
        // effects.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Registers a new account on the server and keeps its session as the app does after login. */
    private fun signIn(phone: String): Pair<String, String> {
        val data = TestSupport.register(phone).also { TestSupport.keep(it) }
        // Returns the account's uid and skey as a pair for tests that must sign server calls
        // themselves.
        return data.getString("uid") to data.getString("skey")
    }

    @Test
    fun productWordShowsProductDialogAndClearsClipboard() {
        val main = dialogOn("复制这段 Xa8KcPq2mZ 打开手机淘宝")
        val view = main.mDialog!!.getCustomView()
        assertEquals("加厚珊瑚绒毛毯 150x200cm", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("¥:39.9", view.findViewById<TextView>(R.id.priceTitle).text.toString())
        assertEquals("购买省20元", view.findViewById<Button>(R.id.buyBtn).text.toString())
        assertTrue(TestSupport.idleUntil { view.findViewById<ImageView>(R.id.img).drawable != null })
        // After the product is offered, the clipboard holds an empty string instead of the word.
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun unknownTextShowsNothing() {
        val main = resume("今天天气不错")
        // Waits until the lookup request has reached the server, then idles further so its answer
        // can be handled before asserting that no dialog exists.
        assertTrue(TestSupport.idleUntil { "GET /tkgoods/api/goods/getItemByTaoWord" in served() })
        TestSupport.idleUntil(500) { false }
        assertNull(main.mDialog)
        // Unknown text stays in the clipboard untouched.
        assertEquals("今天天气不错", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun seeOpensProductPage() {
        val main = dialogOn("Bv3TnL7wQe")
        main.click(R.id.seeBtn)
        // The started intent is replayed into a WebViewActivity to check the page it loads,
        // including goodsId and isPush=1.
        val intent = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("${server.url()}/packageCps/product/index?goodsId=612300098765&isPush=1", page.mWebView!!.url)
        // Tapping see also dismisses the dialog.
        assertTrue(main.mDialog!!.isShowing.not())
    }

    @Test
    fun buyWithoutSessionOpensLogin() {
        val main = dialogOn("Xa8KcPq2mZ")
        main.click(R.id.buyBtn)
        assertTrue(TestSupport.idleUntil {
            // generateSequence stops at the first null, so each poll drains the queue of started
            // activities until a LoginActivity intent turns up.
            generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name }
        })
    }

    @Test
    fun buyWithSessionWithoutRelationIdStartsTaobaoSignIn() {
        signIn("13900000011")
        // With a Taobao session present but no relationId on the account, buy is expected to
        // record the Taobao user id on the account and open the OAuth authorize URL.
        AlibcLogin.testSession = Session().apply { userid = "tb11"; nick = "淘宝用户"; topAccessToken = "tok"; topExpireTime = "3600" }
        val main = dialogOn("Xa8KcPq2mZ")
        main.click(R.id.buyBtn)
        // The relationId is set on the server account asynchronously, so it is polled.
        assertTrue(TestSupport.idleUntil { server.account("13900000011")!!.getString("relationId") != null })
        assertTrue(AlibcTrade.lastUrl!!.startsWith("https://oauth.taobao.com/authorize?"))
        assertEquals("tb11", server.account("13900000011")!!.getString("taobaoUserId"))
    }

    @Test
    fun failedTaobaoSignInGoesNoFurther() {
        signIn("13900000012")
        val main = dialogOn("Xa8KcPq2mZ")
        // Marked after the dialog is up, so served() covers only the requests caused by the buy
        // tap.
        mark()
        main.click(R.id.buyBtn)
        assertTrue(TestSupport.idleUntil { "GET /user/GetUserInfo" in served() })
        // No Taobao session was set here; the idle gives any further step time to happen before
        // checking that none did.
        TestSupport.idleUntil(500) { false }
        assertNull(AlibcTrade.lastUrl)
        assertNull(server.account("13900000012")!!.getString("relationId"))
    }

    @Test
    fun buyWithRelationIdOpensCommissionLink() {
        val (uid, skey) = signIn("13900000013")
        // Signs the callback parameters and gets back the timestamp and signature to send with
        // them.
        val (ts, s) = TestSupport.sign("userId" to "tb13", "userNick" to "n", "accessToken" to "t", "expiresIn" to "1", "uid" to uid, "skey" to skey)
        // Calls the Taobao callback directly, so the account has a relationId before the dialog
        // opens; the response is closed once read.
        TestSupport.api().taoBaoCallback("", uid, skey, "tb13", "n", "t", null, "1", null, ts, s).blockingFirst().close()
        val relationId = server.account("13900000013")!!.getString("relationId")
        val main = dialogOn("Xa8KcPq2mZ")
        main.click(R.id.buyBtn)
        assertTrue(TestSupport.idleUntil { AlibcTrade.lastUrl != null })
        // The commission link carries the relationId the server assigned, read back above.
        assertEquals("https://uland.taobao.example/coupon/edetail?itemId=586912345678&activityId=a1&relationId=$relationId",
            AlibcTrade.lastUrl)
    }
}
