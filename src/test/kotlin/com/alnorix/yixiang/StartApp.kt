/*
 * Walks the first-run path under Robolectric and prints a text outline of each screen rather than
 * asserting anything. firstRun launches the splash with a launcher intent and presses the positive
 * button of the latest MaterialDialog. It then follows each queued start with next, visits every
 * guide page and enters the main screen. show prints a heading and hands the tree to dump, which
 * recurses through visible views. After each click the main looper is idled before the next start
 * is read, because the click's work is posted rather than run at once.
 */
package com.alnorix.yixiang

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.alnorix.yixiang.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command. Robolectric is the Android host: it creates App, launches the launcher activity as
 * Android does, and this prints what each screen shows along the first-run path.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun show(title: String, root: View) {
        println("==== $title")
        dump(root, "  ")
    }

    private fun dump(v: View, indent: String) {
        // A subtree that is invisible or gone is skipped whole, children included.
        if (v.visibility != View.VISIBLE) return
        when (v) {
            is BottomNavigationView -> (0 until v.menu.size()).forEach {
                val item = v.menu.getItem(it)
                // The selected item gets a " *" mark, so the home tab prints as "[tab *] "
                // followed by its title.
                println("$indent[tab${if (item.itemId == v.selectedItemId) " *" else ""}] ${item.title}")
            }
            is TextView -> if (v.text.isNotEmpty()) println("$indent${if (v.isClickable) "[${v.text}]" else v.text}")
            is WebView -> println("$indent<web page> ${v.url}")
        }
        // The navigation view's children are not walked, so its labels print once, from its menu.
        if (v is ViewGroup && v !is BottomNavigationView) (0 until v.childCount).forEach { dump(v.getChildAt(it), indent) }
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity takes the intent off the queue, so a second read gets the following
        // start or null. Robolectric only records the start, so the intent is built into a new
        // activity by hand.
        val intent = shadowOf(from).nextStartedActivity
        println("---- ${from.javaClass.simpleName} starts ${intent.component?.shortClassName}")
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun firstRun() {
        println("server stand-in at ${TestSupport.server.url()}")
        // Clears the static home fragment so this run does not start with one left by an earlier
        // test.
        MainActivity.mHomeFragment = null
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        show("splash: ${splash.title}", splash.window.decorView)
        // Relies on the agreement dialog being the last dialog shown when the splash is set up.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        show("dialog", dialog.window!!.decorView)

        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val guide = next(splash, com.alnorix.yixiang.ui.activity.GuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.view_pager)
        // The count comes from the adapter, and the looper is idled after each page change so the
        // page's views are settled before they print.
        for (page in 0 until pager.adapter!!.count) {
            pager.currentItem = page
            ShadowLooper.idleMainLooper()
            show("guide page ${page + 1}", guide.window.decorView)
        }
        guide.findViewById<View>(R.id.btn_enter).performClick()
        ShadowLooper.idleMainLooper()

        val main = next(guide, MainActivity::class.java)
        show("main", main.window.decorView)
    }
}
