/*
 * Builds a product poster inside this activity and shares it as an image to the platform named by
 * the "type" extra, then closes. onCreate reads name, price, url and the first imgList entry from
 * the "data" JSON. It fills the texts and a QR code for the url, then loads the image into
 * iv_save_icon_round with Glide. Only a successful load attaches a layout listener. That listener
 * renders the ll container to a bitmap, sends it to the WeChat, WeChat Moments, QQ or QQ Zone
 * share helper together with the companion listener, and finishes.
 */
package com.alnorix.yixiang.thirdparty.share

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.orhanobut.logger.Logger

import cn.sharesdk.framework.PlatformActionListener

import com.ali.auth.third.core.context.KernelContext
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.zxing.client.android.EncodingUtils
import com.alnorix.yixiang.R
import com.alnorix.yixiang.thirdparty.share.qq.QQShare
import com.alnorix.yixiang.thirdparty.share.qq.QQZoneShare
import com.alnorix.yixiang.thirdparty.share.wechat.friends.WechatShare
import com.alnorix.yixiang.thirdparty.share.wechat.moments.WechatMomentsShare
import com.alnorix.yixiang.utils.checkUrl

class ShareYPosterActivity : Activity() {
    companion object {
        /**
         * Because it lives in the companion, one listener is shared by every instance and stays
         * set after the activity finishes. It is passed unchanged, possibly null, to whichever
         * share helper runs.
         */
        var listener: PlatformActionListener? = null
    }
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val obj = JSON.parseObject(intent.getStringExtra("data"))
        val name = obj.getString("name")
        val price = obj.getString("price")
        val shareUrl = obj.getString("url")
        val imgList = obj.getJSONArray("imgList")

        val view = layoutInflater.inflate(R.layout.activity_share_posters, null)
        val iv_save_icon_round = view.findViewById<ImageView>(R.id.iv_save_icon_round)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_desc = view.findViewById<TextView>(R.id.tv_desc)
        val iv_scan = view.findViewById<ImageView>(R.id.iv_scan)

        // imgList must hold at least one entry, since get(0) on an empty array throws
        // IndexOutOfBoundsException.
        val imgUrl = imgList.get(0).toString()

        tv_title.text = name
        tv_desc.text = "¥：$price"
        iv_scan.setImageBitmap(EncodingUtils.createQRCode(checkUrl(shareUrl), 200, 200,
                BitmapFactory.decodeResource(KernelContext.resources, R.mipmap.ic_launcher_app)))


        // The type extra is read apart from the JSON and only chooses the share target inside the
        // layout listener.
        val shareType = intent.getStringExtra("type")
        Glide.with(this)
                .load(imgUrl)
                .addListener(object : RequestListener<Drawable> {
                    // On failure the layout listener is never added, so nothing is shared and the
                    // activity closes.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        finish()
                        // Returning false leaves Glide's normal failure handling on the target in
                        // place.
                        return false
                    }

                    // Returning false lets Glide still set the loaded drawable on
                    // iv_save_icon_round.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // Once the poster is laid out, render it to a bitmap and share it
                        view.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                            // Only the first layout after the image is captured and shared.
                            if (isFinishing) return@addOnLayoutChangeListener
                            // These activity-level findViewById calls search the view given to
                            // setContentView. ll is measured with UNSPECIFIED specs, so it takes
                            // its natural size rather than the window's, and it is laid out at
                            // that size. The drawing cache is copied into b before the cache is
                            // turned off.
                            findViewById<LinearLayout>(R.id.ll).isDrawingCacheEnabled = true
                            findViewById<LinearLayout>(R.id.ll).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                            findViewById<LinearLayout>(R.id.ll).layout(0, 0, findViewById<LinearLayout>(R.id.ll).getMeasuredWidth(), findViewById<LinearLayout>(R.id.ll).getMeasuredHeight())
                            var b = Bitmap.createBitmap(findViewById<LinearLayout>(R.id.ll).getDrawingCache())
                            findViewById<LinearLayout>(R.id.ll).isDrawingCacheEnabled = false

                            Logger.d(b)
                            Logger.d(shareType!!)
                            // An unknown type matches no branch, so nothing is shared, but the
                            // activity still finishes.
                            shareType?.apply {
                                when (shareType) {
                                    "weChat" -> {
                                        val contentShare: WechatShare = WechatShare(this@ShareYPosterActivity)
                                        contentShare.shareImageBitmap(b, listener)
                                    }
                                    "weChatMoment" -> {
                                        val contentShare: WechatMomentsShare = WechatMomentsShare()
                                        contentShare.shareImageWithBitmap(null, b, listener)
                                    }
                                    "qq" -> {
                                        Logger.d("分享qq")
                                        val contentShare: QQShare = QQShare()
                                        contentShare.shareImageWithBitmap(this@ShareYPosterActivity, b, listener)
                                    }
                                    "qqZone" -> {
                                        val contentShare: QQZoneShare = QQZoneShare()
                                        contentShare.shareImageWithBitmap(this@ShareYPosterActivity, b, listener)
                                    }
                                }
                            }
                            // Finishing right after the share call is what makes the isFinishing
                            // check skip any later layout callbacks.
                            finish()
                        }
                        return false
                    }
                })
                .into(iv_save_icon_round)


        // The content view is set after the Glide request starts; the listener, once added, reacts
        // to layout passes of this view.
        setContentView(view)
        setFinishOnTouchOutside(false)
        val window = window
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.x = 0
        lp.y = 0
        // These are the same margins as the product poster. A 1080×1920 screen gives a centred
        // 928×1522 window.
        lp.width = ScreenUtils.getScreenWidth() - 152
        lp.height = ScreenUtils.getScreenHeight() - 398
        window.attributes = lp

    }

}
