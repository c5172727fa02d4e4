/*
 * Shows a full-screen, three-page image guide in a ViewPager and reveals the enter button on the
 * last page. onCreate sets the layout, hides the status bar, then builds the pages. The adapter
 * hands out the stored ImageView instances, and PageChangeListener keeps the radio-button
 * indicator and the enter button in step with the current page. imageViews is created in
 * setupPages, so anything reading it must run after that call.
 */
package com.alnorix.yixiang.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alnorix.yixiang.R
import com.blankj.utilcode.util.AppUtils
import com.orhanobut.logger.Logger

class GuideActivity : AppCompatActivity() {
    private lateinit var imageViews: ArrayList<ImageView>
    /**
     * Each read calls findViewById again; nothing is cached.
     */
    private val view_pager: ViewPager get() = findViewById(R.id.view_pager)
    private val radioGroup: RadioGroup get() = findViewById(R.id.radioGroup)
    private val btn_enter: View get() = findViewById(R.id.btn_enter)

    /**
     * Back runs the normal handling and then exits the whole app through AppUtils.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.exitApp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guid)
        setFullScreen(true)
        setupPages()
    }

    private fun setFullScreen(fullScreen: Boolean) {
        val window = window
        val attrs = window.attributes
        // Only the fullscreen bit is set or cleared, so every other window flag keeps its value;
        // the attributes must be assigned back at the end to take effect.
        if (fullScreen) {
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        } else {
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        }
        window.attributes = attrs
    }

    private fun setupPages() {
        val guidIv1 = ImageView(this)
        guidIv1.scaleType = ImageView.ScaleType.CENTER_CROP
        guidIv1.setImageResource(R.mipmap.guid1)

        val guidIv2 = ImageView(this)
        guidIv2.scaleType = ImageView.ScaleType.CENTER_CROP
        guidIv2.setImageResource(R.mipmap.guid2)

        val guidIv3 = ImageView(this)
        guidIv3.scaleType = ImageView.ScaleType.CENTER_CROP
        guidIv3.setImageResource(R.mipmap.guid3)

        // The list order is the page order, and its size also decides which position counts as the
        // last page.
        imageViews = ArrayList<ImageView>()
        imageViews.add(guidIv1)
        imageViews.add(guidIv2)
        imageViews.add(guidIv3)

        view_pager.adapter = GuidePagerAdapter(imageViews)
        view_pager.addOnPageChangeListener(PageChangeListener())
    }

    /**
     * 引导页数据适配器
     */
    private class GuidePagerAdapter(private val images: ArrayList<ImageView>) : PagerAdapter() {
        /**
         * 获取滑动的页数
         */
        override fun getCount(): Int {
            return images.size
        }

        /**
         * Pages reuse the same ImageView objects, so each one is added when shown and removed
         * again in destroyItem; a view cannot sit in two parents at once.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(images[position])
            return images[position]
        }

        /**
         * 移除页面视图
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // The identity check works because instantiateItem returns the very view it added.
            return view === obj
        }
    }

    /**
     * 滑动事件处理
     */
    inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        /**
         * 切换到指定页时更新指示器和进入按钮
         */
        override fun onPageSelected(position: Int) {
            (radioGroup.getChildAt(position) as RadioButton).isChecked = true

            // With three pages only position 2 shows the enter button and attaches a fresh
            // GuideStartClickListener; every other position hides it. The indicator step above
            // assumes radioGroup has a RadioButton child at every page index.
            if (position == imageViews.size - 1) {
                btn_enter.visibility = View.VISIBLE
                Logger.d("visigable")
                btn_enter.setOnClickListener(GuideStartClickListener(this@GuideActivity))
            } else {
                btn_enter.visibility = View.GONE
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }
}
