/*
 * Builds an invite card from a background image loaded from a URL, an invite code line and a QR
 * code, then turns it into a bitmap and shares it to the platform named by the "type" extra. The
 * JSON "data" extra supplies the background URL, the code and the QR content. Glide loads the
 * background, and only when that succeeds is a layout listener attached. That listener converts
 * the view to a bitmap, hands it with the static listener to the chosen share helper, and finishes
 * the activity.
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
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener

import cn.sharesdk.framework.PlatformActionListener

import com.ali.auth.third.core.context.KernelContext
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ScreenUtils.getScreenHeight
import com.blankj.utilcode.util.ScreenUtils.getScreenWidth
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.google.zxing.client.android.EncodingUtils
import com.alnorix.yixiang.R
import com.alnorix.yixiang.thirdparty.share.qq.QQShare
import com.alnorix.yixiang.thirdparty.share.qq.QQZoneShare
import com.alnorix.yixiang.thirdparty.share.wechat.friends.WechatShare
import com.alnorix.yixiang.thirdparty.share.wechat.moments.WechatMomentsShare
import com.alnorix.yixiang.utils.ScreenUtils

class ShareInviteFriendsActivity : Activity() {
    companion object {
        /**
         * Shared by all instances and read at share time: whatever is assigned here is handed to
         * each share helper, and null is passed through when nothing is set.
         */
        var listener: PlatformActionListener? = null
    }


    @SuppressLint("SetTextI18n")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val jsonObject = JSON.parseObject(intent.getStringExtra("data"))
        // type comes from its own extra, not from the JSON. When it is null or matches none of the
        // four handled values, nothing is shared but the activity still finishes.
        val type = intent.getStringExtra("type")

        val bgimg = jsonObject.getString("bgimg")
        val code = jsonObject.getString("code")
        val qrcode = jsonObject.getString("qrcode")
        // The view is inflated without a parent, so Glide can target its ImageView and the layout
        // listener can be attached before setContentView places it on screen.
        val view: View = layoutInflater.inflate(R.layout.activity_share_invite_friends, null)

        var imageBgImg = view.findViewById<ImageView>(R.id.bgImg)
        var textViewCode = view.findViewById<TextView>(R.id.inviteCodeTv)
        var imageQrCode = view.findViewById<ImageView>(R.id.qrCodeImg)
        textViewCode.text = "邀请码：" + code
        // The QR image is encoded from the qrcode string at 140 by 140, with the launcher icon
        // bitmap passed in as well.
        imageQrCode.setImageBitmap(EncodingUtils.createQRCode(qrcode, 140, 140,
                BitmapFactory.decodeResource(KernelContext.resources, R.mipmap.ic_launcher_app)))

        val requestBuilder = Glide.with(this).load(bgimg)
            requestBuilder.addListener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                    // If the background fails to load, no layout listener is added. Then nothing
                    // is shared and this activity finishes.
                    finish()
                    return false
                }

                // Returning false leaves Glide's own handling in place, so the drawable is still
                // set into imageBgImg. Adding the listener here makes the capture wait for a
                // layout that follows a successful load.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
                        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // Only the first layout after the background is captured and shared.
                            if (isFinishing) return
                            // The root view that reported the layout is what gets converted, not
                            // the background ImageView alone.
                            val bitmap: Bitmap? = ScreenUtils.view2Bitmap(v)
                            if(type != null){
                                when (type) {
                                    "weChatMoment" -> {
                                        val weChatMoment: WechatMomentsShare = WechatMomentsShare()
                                        weChatMoment.shareImageWithBitmap(null, bitmap, listener)
                                    }

                                    "weChat" -> {
                                        val weChat: WechatShare = WechatShare(this@ShareInviteFriendsActivity)
                                        weChat.shareImageBitmap(bitmap, listener);
                                    }
                                    "qq" -> {
                                        com.orhanobut.logger.Logger.d("分享qq")
                                        val qq: QQShare = QQShare()
                                        qq.shareImageWithBitmap(this@ShareInviteFriendsActivity, bitmap, listener)
                                    }

                                    "qqZone" -> {
                                        val qqZone: QQZoneShare = QQZoneShare()
                                        qqZone.shareImageWithBitmap(this@ShareInviteFriendsActivity, bitmap, listener)
                                    }
                                }
                            }
                            finish()
                        }
                    })

                    return false
                }
            })
        requestBuilder.into(imageBgImg)
        setContentView(view)
        // Touching outside the window does not close it, so the capture and share are not cut
        // short by a stray tap.
        setFinishOnTouchOutside(false)
        val dialogWindow = this.window
        dialogWindow.setGravity(Gravity.CENTER)
        val lp: WindowManager.LayoutParams = dialogWindow.getAttributes()
        // The window is centred with no offset, and its size comes from getScreenWidth() and getScreenHeight().
        lp.x = 0
        lp.y = 0
        lp.width = getScreenWidth()
        lp.height = getScreenHeight()
        dialogWindow.setAttributes(lp)
    }
}
