/*
 * Shows a full-screen, swipeable gallery of images passed in a JSON "data" extra. onCreate parses
 * imgidx and imgList, gives the ViewPager an ImagePagerAdapter over the list and jumps to imgidx.
 * Each page is a PhotoView that Glide fills from the list entry at that position. A parse error is
 * logged and leaves the pager without an adapter, while the back view is wired in every case.
 */
package com.alnorix.yixiang.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import uk.co.senab.photoview.PhotoView
import com.alnorix.yixiang.R
import com.bumptech.glide.Glide
import com.orhanobut.logger.Logger

class ViewPagerActivity : AppCompatActivity() {

    /**
     * Starting page index. It is replaced by the extra's imgidx, which reads as 0 when the key is
     * missing.
     */
    var imgidx = 1

    private fun setFullScreen(fullScreen: Boolean) {
        val attr = window.attributes
        if (fullScreen) {
            attr.flags = attr.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        } else {
            attr.flags = attr.flags and (WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
        }
        window.attributes = attr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)
        setFullScreen(true)

        try {
            val params = intent.getStringExtra("data")
            if (params != null) {
                val data = JSON.parseObject(params)
                imgidx = data.getIntValue("imgidx")
                // A missing imgList makes toJSONString() below throw; the catch below logs it and the
                // pager stays without an adapter.
                val imgList = data.getJSONArray("imgList")
                // Serializing and reparsing the list hands the adapter a freshly parsed JSONArray.
                val jsonString = imgList.toJSONString()
                val array = JSON.parseArray(jsonString)
                val viewPager = findViewById<ViewPager>(R.id.viewPager)
                viewPager.adapter = ImagePagerAdapter(array)
                // Jumps without animation, and ViewPager clamps the index to the list, so imgidx 5
                // with three images shows index 2.
                viewPager.setCurrentItem(imgidx, false)

            }
        } catch (ex: Exception) {
            Logger.d(ex.message)
        }

        // Set outside the try, so the back view closes the screen even when the data could not be
        // parsed.
        val backView = findViewById<RelativeLayout>(R.id.video_view_back)
        backView.setOnClickListener(ViewPagerBackClickListener(this))
    }

    inner class ImagePagerAdapter(private val images: JSONArray) : PagerAdapter() {
        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            Glide.with(container.context).load(images[position]).into(photoView)
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
