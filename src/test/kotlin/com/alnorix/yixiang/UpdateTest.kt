/*
 * Checks the update dialog that MainActivity shows after asking TestSupport.server for the latest
 * version, and the shop tab label chosen from the session. Each test can change fields of the
 * server's version answer with setVersionFields, and tearDown resets them. launch clears the
 * static home fragment and builds a fresh MainActivity. The version answer arrives off the main
 * thread, so launchWithDialog waits with idleUntil for a showing dialog that holds btn_update.
 */
package com.alnorix.yixiang

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.alnorix.yixiang.view.ProgressBarUpdate
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The version check's update dialog and the shop tab's title, as MainActivity's onCreate starts them. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    private val server get() = TestSupport.server

    @Before
    fun setUp() {
        // Reading the server points the app hosts at it before MainActivity is built, and clearing
        // Hawk leaves no session unless a test logs in.
        server.url()
        Hawk.deleteAll()
    }

    @After
    fun tearDown() = server.setVersionFields(emptyMap())

    private fun launch(): MainActivity {
        MainActivity.mHomeFragment = null
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun updateDialog(): Dialog? =
        ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.btn_update) != null }

    private fun launchWithDialog(): Pair<MainActivity, Dialog> {
        val main = launch()
        assertTrue(TestSupport.idleUntil { updateDialog() != null })
        return main to updateDialog()!!
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Index 2 is the third menu item, which is the shop tab.
     */
    private fun shopTitle(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(2).title.toString()

    @Test
    fun newerVersionShowsNameSizeAndNotes() {
        val (_, dialog) = launchWithDialog()
        // The expected texts come from the server's default version data: version 1.1.0 and a
        // 188-byte file, matching the file length checked after download.
        assertEquals("是否升级到V1.1.0版本?", dialog.text(R.id.tv_title))
        assertEquals("新版本大小:188B", dialog.text(R.id.tv_size))
        assertEquals("1.修复已知问题\n2.优化登录与绑定流程", dialog.text(R.id.tv_description))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ib_close).visibility)
    }

    @Test
    fun forcedUpdateHidesCloseButton() {
        server.setVersionFields(mapOf("forcedUpdate" to true))
        val (_, dialog) = launchWithDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ib_close).visibility)
    }

    @Test
    fun updateButtonAsksForStorageThenDownloadsApkToFullBarAndInstalls() {
        val (main, dialog) = launchWithDialog()
        dialog.findViewById<View>(R.id.btn_update).performClick()
        // The click first requests storage. The request is answered by hand, granting every asked
        // permission and passing the result to onRequestPermissionsResult as the system would.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(MainActivity.RC_STORAGE_PERM, asked.requestCode)
        shadowOf(main.application).grantPermissions(*asked.requestedPermissions)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val bar = dialog.findViewById<ProgressBarUpdate>(R.id.number_progress_bar)
        // The bar is drawn once onto a 200×16 off-screen bitmap, so its drawing code runs during
        // the test.
        bar.draw(Canvas(Bitmap.createBitmap(200, 16, Bitmap.Config.ARGB_8888)))
        // The dialog closing marks the end of the download, after which the bar must read 100 and
        // an install intent must be queued.
        assertTrue(TestSupport.idleUntil { !dialog.isShowing })
        assertEquals(100, bar.progress)
        val install = shadowOf(main).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(188L, File(install.data!!.path!!).length())
        assertTrue("GET /files/yixiang-1.1.0.apk" in server.requests())
    }

    @Test
    fun updateButtonOpensBrowserLinkWhenNotInternal() {
        // With internal update off, the button opens the apk link with ACTION_VIEW instead of
        // downloading.
        server.setVersionFields(mapOf("internalupdate" to "false"))
        val (main, dialog) = launchWithDialog()
        dialog.findViewById<View>(R.id.btn_update).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(server.url() + "/files/yixiang-1.1.0.apk", intent.dataString)
    }

    @Test
    fun equalVersionShowsNothing() {
        server.setVersionFields(mapOf("versionCode" to "1", "versionName" to "1.0"))
        launch()
        // An expected false means this waits the whole 1500 ms, and the request log shows the
        // check was still made.
        assertFalse(TestSupport.idleUntil(1500) { updateDialog() != null })
        assertTrue("GET /basicdata/app/getLatestVersion" in server.requests())
    }

    @Test
    fun shopTabEarnsForGrade2Session() {
        // A real code login through the server is stored as the session, and the label changes
        // only after an answer arrives, so the test waits.
        TestSupport.keep(TestSupport.login("13800000001"))
        val main = launch()
        assertTrue(TestSupport.idleUntil { shopTitle(main) == "赚钱" })
    }

    @Test
    fun shopTabInvitesWithoutSession() {
        val main = launch()
        // With no session the label is read at once, with no wait.
        assertEquals("成为店主", shopTitle(main))
    }
}
