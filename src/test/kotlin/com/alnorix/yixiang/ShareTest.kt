/*
 * Opens the H5 screen on a relative page url and drives its share and circleShare bridge handlers,
 * then checks share calls, clipboard, saved files, started screens and the answer sent back to the
 * page. Storage permission and mounted external storage are set up front, because the video and
 * image paths write there; the platform's last-share fields are cleared after each test.
 * circleShare opens a sheet whose cell index picks the target; in the tests below 0 gives WeChat,
 * 2 gives QQ and 3 gives QQ Zone. answer() decodes the bridge's last script to read the response.
 * The later tests build the share grid and poster screens directly from one goods payload.
 */
package com.alnorix.yixiang

import android.Manifest
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.Platform
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.alnorix.yixiang.TestSupport.lastScript
import com.alnorix.yixiang.TestSupport.page
import com.alnorix.yixiang.thirdparty.share.ShareActivity
import com.alnorix.yixiang.thirdparty.share.ShareInviteFriendsActivity
import com.alnorix.yixiang.thirdparty.share.SharePosterActivity
import com.alnorix.yixiang.thirdparty.share.ShareYPosterActivity
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.alnorix.yixiang.view.X5WebView
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The page's "share" and "circleShare" on the H5 screen, and the share grid and poster screens they lead to. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val host get() = TestSupport.server.url()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var h5: WebViewActivity
    private lateinit var web: X5WebView

    @Before
    fun openH5() {
        TestSupport.server
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A relative url; the shares below expect relative icon and page paths to come out
        // prefixed with the server url.
        val data = JSONObject().put("url", "/pages/goods").toString()
        h5 = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("data", data)).setup().get()
        web = h5.findViewById(R.id.webView)
        val inner = web.view as android.webkit.WebView
        // The page-finished callback is driven by hand on the inner system web view before any
        // handler is called.
        shadowOf(inner).webViewClient.onPageFinished(inner, web.url)
    }

    @After
    fun reset() {
        Platform.testResult = null
        // The share fields are static, so they are reset to keep one test's share from satisfying
        // the next test's assertions.
        Platform.lastShareParams = null
        Platform.lastSharePlatform = null
    }

    /** What the bridge last answered the page, or null when its last script was no answer. */
    private fun answer(): Any? {
        // The last script the web view ran, or null when none ran.
        val script = web.lastScript() ?: return null
        if (!script.startsWith("WebViewJavascriptBridge._handleMessageFromJava(")) return null
        // Strips the call prefix and the closing ");", leaving a JSON string literal; nextValue
        // decodes it to the message text, which is then parsed as an object. For a script ending
        // in ("{\"responseData\":\"onComplete\"}"); this returns onComplete.
        val message = JSONObject(JSONTokener(script.substringAfter("(").removeSuffix(");")).nextValue() as String)
        // opt gives null when the message has no responseData.
        return message.opt("responseData")
    }

    /** Sends "circleShare" and taps the [target] cell of the sheet it opens. */
    private fun circleShare(data: JSONObject, target: Int) {
        web.page("circleShare", data)
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        // The first idle lets the sheet's list lay out, so the view holder for target exists; the
        // second lets the tap's work run.
        TestSupport.idleUntil(300) { false }
        sheet.getRecyclerView().findViewHolderForAdapterPosition(target)!!.itemView.performClick()
        TestSupport.idleUntil(300) { false }
    }

    /**
     * The message text of the latest dialog if it is a MaterialDialog, else null.
     */
    private fun lastPrompt(): String? = (ShadowDialog.getLatestDialog() as? MaterialDialog)
        ?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text?.toString()

    @Test
    fun sharePanelSharesThePageAndCopiesItsLink() {
        val data = JSONObject().put("title", "好物").put("desc", "好物描述").put("icon", "/files/586912345678.png")
            .put("url", "/pages/goods?id=1")
        web.page("share", data)
        val panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as GridView
        // The panel has six cells; cell 0 shares to Wechat and cell 5 copies the link.
        assertEquals(6, panel.adapter.count)
        panel.performItemClick(null, 0, 0)
        val sp = Platform.lastShareParams
        assertEquals("Wechat", Platform.lastSharePlatform)
        // The relative icon and url come out prefixed with the server url.
        assertEquals(listOf("好物", "好物描述", "$host/files/586912345678.png", "$host/pages/goods?id=1"),
            listOf(sp.title, sp.text, sp.imageUrl, sp.url))

        web.page("share", data)
        val panel2 = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as GridView
        panel2.performItemClick(null, 5, 5)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("$host/pages/goods?id=1", clip.getItemAt(0).text)
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast())
        // The share handler sends no answer to the page.
        assertNull(answer())
    }

    @Test
    fun circleShareVideoDownloadsAndPrompts() {
        val data = JSONObject().put("type", "1").put("videoUrl", "$host/files/clip.mp4")
        // Cell 1 on a video payload downloads the file and shows the video prompt.
        circleShare(data, 1)
        assertTrue(TestSupport.idleUntil { lastPrompt() == app.getString(R.string.circle_friends_video) })
        assertEquals("onComplete", answer())
        // Exactly one file lands in the lfmf folder of external storage, with the same bytes as
        // the file at that local path.
        val saved = File(Environment.getExternalStorageDirectory(), "lfmf").listFiles()!!.single()
        assertTrue(saved.name.endsWith(".mp4"))
        assertEquals(File("stubs/server/data/files/clip.mp4").readBytes().toList(), saved.readBytes().toList())
    }

    @Test
    fun circleShareVideoThatFailsClosesTheProgressDialog() {
        circleShare(JSONObject().put("type", "1").put("videoUrl", "$host/files/missing.mp4"), 0)
        // The progress dialog shown for the download must close when the download fails.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
        assertTrue(TestSupport.idleUntil { !progress.isShowing })
    }

    @Test
    fun circleShareImagesWithoutAListDoesNothing() {
        // Type 2 without imgList produces no share and no answer.
        circleShare(JSONObject().put("type", "2"), 0)
        assertNull(Platform.lastSharePlatform)
        assertNull(answer())
    }

    @Test
    fun circleShareOneImageSharesToTheChosenPlatform() {
        Platform.testResult = Platform.Result.COMPLETE
        val data = JSONObject().put("type", "2").put("imgList", JSONArray().put("$host/files/586912345678.png"))
        // Cell 2 with a single image shares its url to QQ and answers onComplete.
        circleShare(data, 2)
        assertEquals("QQ", Platform.lastSharePlatform)
        assertEquals("$host/files/586912345678.png", Platform.lastShareParams.imageUrl)
        assertEquals("onComplete", answer())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun circleShareSeveralImagesAreSavedAndPrompted() {
        val data = JSONObject().put("type", "2")
            .put("imgList", JSONArray().put("$host/files/586912345678.png").put("$host/files/612300098765.png"))
        // Several images on cell 1 are saved and the moments prompt is shown, with onComplete sent
        // to the page.
        circleShare(data, 1)
        assertEquals(app.getString(R.string.circle_friends), lastPrompt())
        assertEquals("onComplete", answer())
        // Waits for two toasts, the last being the saved-to-album message.
        assertTrue(TestSupport.idleUntil { ShadowToast.shownToastCount() == 2 })
        assertEquals("已保存图片到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun circleSharePosterAndInviteOpenWithThePayloadAndShareIt() {
        Platform.testResult = Platform.Result.COMPLETE
        val poster = JSONObject().put("type", "3").put("name", "好物").put("price", "9.9").put("url", "/pages/goods?id=1")
            .put("imgList", JSONArray().put("$host/files/586912345678.png"))
        // Type 3 on cell 3 starts ShareYPosterActivity with the payload unchanged and type qqZone,
        // and the page gets onComplete.
        circleShare(poster, 3)
        val started = shadowOf(h5).nextStartedActivity
        assertEquals(ShareYPosterActivity::class.java.name, started.component!!.className)
        assertEquals(listOf(poster.toString(), "qqZone"), listOf(started.getStringExtra("data"), started.getStringExtra("type")))
        assertEquals("onComplete", answer())
        // The poster screen draws title, price and QR code, then shares image data to QZone and
        // finishes on its own.
        val screen = Robolectric.buildActivity(ShareYPosterActivity::class.java, started).setup().get()
        assertEquals("好物", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("¥：9.9", screen.findViewById<TextView>(R.id.tv_desc).text.toString())
        assertNotNull((screen.findViewById<ImageView>(R.id.iv_scan).drawable as BitmapDrawable).bitmap)
        assertTrue(TestSupport.idleUntil { screen.isFinishing })
        assertEquals("QZone", Platform.lastSharePlatform)
        assertNotNull(Platform.lastShareParams.imageData)

        val invite = JSONObject().put("type", "4").put("code", "A1B2").put("qrcode", "$host/pages/invite?code=A1B2")
            .put("bgimg", "$host/files/612300098765.png")
        // Type 4 on cell 0 starts the invite screen with type weChat; that screen shows the code
        // and QR code, shares to Wechat and finishes.
        circleShare(invite, 0)
        val started2 = shadowOf(h5).nextStartedActivity
        assertEquals(ShareInviteFriendsActivity::class.java.name, started2.component!!.className)
        assertEquals(listOf(invite.toString(), "weChat"), listOf(started2.getStringExtra("data"), started2.getStringExtra("type")))
        val screen2 = Robolectric.buildActivity(ShareInviteFriendsActivity::class.java, started2).setup().get()
        assertEquals("邀请码：A1B2", screen2.findViewById<TextView>(R.id.inviteCodeTv).text.toString())
        assertNotNull((screen2.findViewById<ImageView>(R.id.qrCodeImg).drawable as BitmapDrawable).bitmap)
        assertTrue(TestSupport.idleUntil { screen2.isFinishing })
        assertEquals("Wechat", Platform.lastSharePlatform)
    }

    @Test
    fun severalImagesGoToWechatOrQqOnlyWithStoragePermission() {
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val data = JSONObject().put("type", "2")
            .put("imgList", JSONArray().put("$host/files/586912345678.png").put("$host/files/612300098765.png"))
        // With storage denied, both the WeChat (0) and QQ (2) cells ask for the two storage
        // permissions with request code 1.
        shadowOf(app).denyPermissions(*storage)
        var before: Any? = null
        for (target in listOf(0, 2)) {
            circleShare(data, target)
            val asked = shadowOf(h5).lastRequestedPermission
            // Identity check: each tap must make a fresh request rather than leave the previous
            // one in place.
            assertTrue("asked again", asked !== before)
            assertEquals(1, asked.requestCode)
            assertEquals(storage.toList(), asked.requestedPermissions.toList())
            before = asked
        }
        // Nothing is answered while permission is missing.
        assertNull(answer())

        shadowOf(app).grantPermissions(*storage)
        // Once permission is granted, the QQ cell sends both images in one ACTION_SEND_MULTIPLE
        // intent to the QQ package and answers onComplete.
        circleShare(data, 2)
        assertTrue(TestSupport.idleUntil { answer() == "onComplete" })
        val sent = shadowOf(h5).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.action)
        assertEquals("com.tencent.mobileqq", sent.component!!.packageName)
        assertEquals(2, sent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    /**
     * Product payload shared by the grid and poster tests: relative icon and url, plus the market
     * text and price for the struck-through line.
     */
    private val goods = JSONObject().put("title", "好物").put("desc", "好物描述").put("icon", "/files/586912345678.png")
        .put("url", "/pages/goods?id=1").put("type", "product").put("price", "9.9").put("mktText", "官网价")
        .put("mktPrice", "19.9").toString()

    @Test
    fun shareGridItemsShareCopyOrOpenThePoster() {
        val platforms = listOf("WechatMoments", "Wechat", "SinaWeibo", "QQ")
        for (item in 0..5) {
            // A new grid screen is built per cell, since each tap finishes the screen.
            val grid = Robolectric.buildActivity(ShareActivity::class.java, Intent().putExtra("data", goods)).setup().get()
            grid.findViewById<GridView>(R.id.gridView).performItemClick(null, item, item.toLong())
            assertTrue(grid.isFinishing)
            // Cells 0 to 3 map to the four platforms in list order, 4 copies the link, and 5 opens
            // the poster with the same payload.
            when (item) {
                in 0..3 -> {
                    assertEquals(platforms[item], Platform.lastSharePlatform)
                    assertEquals("$host/pages/goods?id=1", Platform.lastShareParams.url)
                }
                4 -> assertEquals("$host/pages/goods?id=1",
                    (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
                5 -> {
                    val poster = shadowOf(grid).nextStartedActivity
                    assertEquals(SharePosterActivity::class.java.name, poster.component!!.className)
                    assertEquals(goods, poster.getStringExtra("data"))
                }
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun posterDrawsQrAndPriceThenSavesAndShares() {
        val poster = Robolectric.buildActivity(SharePosterActivity::class.java, Intent().putExtra("data", goods)).setup().get()
        // Idles so the poster's QR code and price are drawn before they are read.
        TestSupport.idleUntil(300) { false }
        assertNotNull((poster.findViewById<ImageView>(R.id.iv_scan).drawable as BitmapDrawable).bitmap)
        assertEquals("¥9.9", poster.findViewById<TextView>(R.id.tv_desc).text.toString())
        val mkt = poster.findViewById<TextView>(R.id.shop_invite_code).text as Spanned
        assertEquals("官网价:¥19.9", mkt.toString())
        // Only the part from ¥ to the end is struck through, e.g. ¥19.9 in 官网价:¥19.9.
        assertEquals(1, mkt.getSpans(mkt.indexOf("¥"), mkt.length, StrikethroughSpan::class.java).size)
        poster.findViewById<View>(R.id.btnSend).performClick()
        // btnSend starts another screen with the same payload.
        assertEquals(goods, shadowOf(poster).nextStartedActivity.getStringExtra("data"))
        // btn_save shares the poster image to Wechat, finishes the screen and leaves a .jpg in the
        // folder checked below.
        poster.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("Wechat", Platform.lastSharePlatform)
        assertNotNull(Platform.lastShareParams.imageData)
        assertTrue(poster.isFinishing)
        assertTrue(File(Environment.getExternalStorageDirectory(), "示例商城").list()!!.any { it.endsWith(".jpg") })
    }

    @Test
    fun postersWithoutIconOrUrlStillOpen() {
        for (type in listOf("product", "groupbooking")) {
            // With only title, type and price, a poster of either type must still build without an
            // icon or url.
            val bare = JSONObject().put("title", "好物").put("type", type).put("price", "9.9").toString()
            val poster = Robolectric.buildActivity(SharePosterActivity::class.java, Intent().putExtra("data", bare)).setup().get()
            assertEquals("好物", poster.findViewById<TextView>(R.id.tv_title).text.toString())
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun groupPosterShowsTheStyledPriceAndSaves() {
        // The group type adds priceText, which is shown before the price.
        val group = JSONObject(goods).put("type", "groupbooking").put("priceText", "拼团价").toString()
        val poster = Robolectric.buildActivity(SharePosterActivity::class.java, Intent().putExtra("data", group)).setup().get()
        TestSupport.idleUntil(300) { false }
        val price = poster.findViewById<TextView>(R.id.tv_desc).text as Spanned
        assertEquals("拼团价:¥9.9", price.toString())
        val red = price.getSpans(0, price.length, ForegroundColorSpan::class.java).single()
        // A single red span covers exactly ¥9.9, i.e. characters 4 to 8 of 拼团价:¥9.9, and a single
        // absolute size span applies.
        assertEquals(listOf(Color.RED, "¥9.9"), listOf(red.foregroundColor, price.substring(price.getSpanStart(red), price.getSpanEnd(red))))
        assertEquals(42, price.getSpans(0, price.length, AbsoluteSizeSpan::class.java).single().size)
        poster.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(poster.isFinishing)
        assertTrue(File(Environment.getExternalStorageDirectory(), "示例商城").list()!!.any { it.endsWith(".jpg") })
    }
}
