/*
 * Shows a share poster in a dialog-sized window, built from a JSON string in the "data" intent
 * extra. onCreate parses the JSON and picks a layout by its "type" field, then passes the parsed
 * fields to groupBookingShare or productShare. Each of those fills the texts, draws a QR code for
 * the url and sizes the window. In both layouts a long press on the QR code opens the url in a
 * browser. The save button hides the controls, renders the rest of the view to a bitmap, stores it
 * in the gallery and closes the activity. The product layout also hands that bitmap to WechatShare
 * and can forward the same JSON to ShareActivity.
 */
package com.alnorix.yixiang.thirdparty.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.orhanobut.logger.Logger

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ScreenUtils.getScreenHeight
import com.blankj.utilcode.util.ScreenUtils.getScreenWidth
import com.facebook.drawee.view.SimpleDraweeView
import com.google.zxing.client.android.EncodingUtils
import com.alnorix.yixiang.R
import com.alnorix.yixiang.thirdparty.share.wechat.friends.WechatShare
import com.alnorix.yixiang.utils.HtmlTagHandler
import com.alnorix.yixiang.utils.ImageUtils
import com.alnorix.yixiang.utils.ScreenUtils
import com.alnorix.yixiang.utils.SpanUtil
import com.alnorix.yixiang.utils.checkUrl
import com.alnorix.yixiang.utils.openBrowser

class SharePosterActivity : Activity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fastjson's getString returns null for absent keys, so every field below may be null;
        // a missing icon or url counts as empty.
        val data = intent.getStringExtra("data")
        // The same raw string is passed on to productShare, which parses it again to read fields
        // that are not extracted here.
        val obj = JSON.parseObject(data)
        val title = obj.getString("title")
        val desc = obj.getString("desc")
        val imgUrl = obj.getString("icon") ?: ""
        val url = obj.getString("url") ?: ""
        val type = obj.getString("type")
        val price = obj.getString("price")
        val priceText = obj.getString("priceText")
        val mktText = obj.getString("mktText")
        val mktPrice = obj.getString("mktPrice")
        val shopId = obj.getString("shopId")
        var view: View? = null
        // Any type other than "groupbooking", including null, uses the product layout, so the
        // "product" branch and the else branch differ only by the log line.
        when (type) {
            "groupbooking" -> {
                //参团分享
                view = layoutInflater.inflate(R.layout.activity_share, null)
                setContentView(view)
                // With touch-outside disabled, the poster can only be closed by iv_close or
                // btn_save (or by leaving the activity).
                setFinishOnTouchOutside(false)
                groupBookingShare(view, title, imgUrl, url, shopId, priceText, price)
            }
            "product" -> {
                //产品分享
                view = layoutInflater.inflate(R.layout.activity_share_product, null)
                setContentView(view)
                setFinishOnTouchOutside(false)
                productShare(view, title, imgUrl, url, priceText, price, mktText, mktPrice, data)
            }
            else -> {
                Logger.d("else")
                view = layoutInflater.inflate(R.layout.activity_share_product, null)
                setContentView(view)
                setFinishOnTouchOutside(false)
                productShare(view, title, imgUrl, url, priceText, price, mktText, mktPrice, data)
            }
        }
    }

    /**
     * Fills the group-booking layout. When shopId is present, both texts describe a shop QR code
     * and show the shop ID. Otherwise tv_desc shows priceText with the price, and the scan title
     * invites joining the group.
     */
    @SuppressLint("SetTextI18n")
    private fun groupBookingShare(view: View?,
                                  title: String?,
                                  imgUrl: String,
                                  url: String,
                                  shopId: String?,
                                  priceText: String?,
                                  price: String?) {
        // The window is placed at the top with a 40 offset, and its size comes from getScreenWidth()/getScreenHeight()
        // less fixed margins. Assigning window.attributes back is what applies the edited values.
        val window = window
        window.setGravity(Gravity.TOP)
        val lp = window.attributes
        lp.x = 0
        lp.y = 40
        // For example, a 1080×1920 screen gives a 1050×1620 window.
        lp.width = getScreenWidth() - 30
        lp.height = getScreenHeight() - 300
        window.attributes = lp
        view!!.findViewById<ImageView>(R.id.iv_close)
                .setOnClickListener { finish() }

        // The QR code and the long-press handler both use checkUrl(url), so scanning and
        // long-pressing lead to the same address.
        view.findViewById<ImageView>(R.id.iv_scan)
                .setImageBitmap(EncodingUtils.createQRCode(checkUrl(url), 200, 200,
                        BitmapFactory.decodeResource(resources, R.mipmap.ic_login_logo)))
        view.findViewById<ImageView>(R.id.iv_scan)
                .setOnLongClickListener { v ->
                    openBrowser(this@SharePosterActivity, checkUrl(url))
                    // Returning false reports the long press as not consumed.
                    false
                }
        view.findViewById<ImageView>(R.id.btn_save)
                .setOnClickListener(View.OnClickListener {
                    // iv_close and btn_save are hidden before view2Bitmap so they are left out of
                    // the saved image. The activity finishes right after, so they never need to be
                    // shown again.
                    val iv_close = view!!.findViewById<ImageView>(R.id.iv_close)
                    iv_close.visibility = View.GONE
                    val btn_save = view.findViewById<ImageView>(R.id.btn_save)
                    btn_save.visibility = View.GONE
                    val bitmap: Bitmap = ScreenUtils.view2Bitmap(view)
                    ImageUtils.saveImageToGallery(this@SharePosterActivity, bitmap)
                    finish()
                })
        view.findViewById<TextView>(R.id.tv_title).text = title
        val iv_save_icon_round = view.findViewById<SimpleDraweeView>(R.id.iv_save_icon_round)
        iv_save_icon_round.setImageURI(checkUrl(imgUrl))

        // Only the presence of shopId chooses the branch; priceText and price are ignored when it
        // is set.
        if (shopId != null) {
            view.findViewById<TextView>(R.id.tvScanTitle)
                    .setText("长按图片识别店铺二维码")
            view.findViewById<TextView>(R.id.tv_desc)
                    .setText("店铺ID：$shopId")
        } else {
            // Unknown tags such as myfont are handed to HtmlTagHandler, built with that tag name.
            // With priceText "拼团价" and price "9.9" the source is "拼团价:<myfont …>¥9.9</myfont>". A
            // null priceText or price is concatenated as the text "null".
            val span = Html.fromHtml(priceText + ":<myfont color='red' size='42px'>¥" + price + "</myfont>",
                    null, HtmlTagHandler("myfont"))
            view.findViewById<TextView>(R.id.tv_desc)
                    .setText(span)
            view.findViewById<TextView>(R.id.tvScanTitle)
                    .setText("长按识别二维码参团")
        }
    }

    /**
     * Fills the product layout from the arguments plus extra fields read by parsing data again.
     * When psltext is present, tv_desc shows the psl price and the deduction, and shop_invite_code
     * shows the market label with the JSON price. Otherwise tv_desc shows the price in red, and
     * shop_invite_code shows the market price struck through.
     */
    @SuppressLint("SetTextI18n")
    private fun productShare(view: View?,
                             title_: String?,
                             imgUrl_: String,
                             url_: String,
                             priceText_: String?,
                             price_: String?,
                             mktText_: String?,
                             mktPrice_: String?,
                             data: String?) {
        // The parameters are copied into local vars; only price and mktText are reassigned below.
        var title: String? = title_
        var imgUrl: String = imgUrl_
        var url: String = url_
        var price: String? = price_
        var mktText: String? = mktText_
        var mktPrice: String? = mktPrice_

        val btn_save = view!!.findViewById<Button>(R.id.btn_save)
        val btnSend = view.findViewById<Button>(R.id.btnSend)
        val obj = JSON.parseObject(data)
        val pslText = obj.getString("psltext")
        val pslTextPrice = obj.getString("psltextprice")
        val deductionText = obj.getString("deductiontext")
        val deductionPrice = obj.getString("deductionprice")
        // price is replaced by the value from data, so the price_ argument never reaches the view.
        price = obj.getString("price")
        if (pslText != null) {
            Logger.d("psltext!=null")
            // Each setAbsSize receives the exact string of the section just added: size 16 for the
            // psl price and 12 for the deduction. Null psl or deduction fields appear as "null" in
            // the text.
            SpanUtil.create()
                    .addForeColorSection(pslText + ":" + "¥" + pslTextPrice, resources.getColor(R.color.price))
                    .setAbsSize(pslText + ":" + "¥" + pslTextPrice, 16)
                    .addForeColorSection(" $deductionText¥$deductionPrice", resources.getColor(R.color.price))
                    .setAbsSize(" $deductionText¥$deductionPrice", 12)
                    .showIn(view.findViewById(R.id.tv_desc))
            // The default label is set only in this branch; the else branch uses mktText as given.
            if (mktText == null) {
                mktText = "官网价格"
            }
            SpanUtil.create()
                    .addSection("$mktText：")
                    .addSection("¥$price")
                    .showIn(view.findViewById(R.id.shop_invite_code))
        } else {
            view.findViewById<TextView>(R.id.tv_desc).text = "¥$price"
            view.findViewById<TextView>(R.id.tv_desc).setTextColor(resources.getColor(R.color.colorRed))
            view.findViewById<TextView>(R.id.tv_desc).textSize = 16f
            // Here the market price sits struck through beside its label, while the selling price
            // is in tv_desc.
            SpanUtil.create()
                    .addSection("$mktText:")
                    .addSection("¥$mktPrice")
                    .setStrikethrough("¥$mktPrice")
                    .showIn(view.findViewById(R.id.shop_invite_code))
        }
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<ImageView>(R.id.iv_scan)
                .setImageBitmap(EncodingUtils.createQRCode(checkUrl(url), 200, 200,
                        BitmapFactory.decodeResource(resources, R.mipmap.ic_login_logo)))
        view.findViewById<ImageView>(R.id.iv_scan)
                .setOnLongClickListener {
                    openBrowser(this@SharePosterActivity, checkUrl(url))
                    false
                }


        view.findViewById<ImageView>(R.id.iv_close)
                .setOnClickListener {
                    finish()
                }

        /**
         * 保存图片到本地
         */
        btn_save.setOnClickListener(View.OnClickListener {
            // Close, save and send are all hidden first so the bitmap shows only the poster. The
            // same bitmap is saved to the gallery and passed with imgUrl to WechatShare.shareImage
            // before the activity finishes.
            val iv_close = view!!.findViewById<ImageView>(R.id.iv_close)
            iv_close.visibility = View.GONE
            btn_save.visibility = View.GONE
            btnSend.visibility = View.GONE
            val bitmap: Bitmap = ScreenUtils.view2Bitmap(view)
            ImageUtils.saveImageToGallery(this@SharePosterActivity, bitmap)
            val share = WechatShare(this)
            share.shareImage(imgUrl, bitmap)
            finish()
        })

        /**
         * 分享
         */
        btnSend.setOnClickListener {
            // ShareActivity gets the unchanged JSON under the same "data" key this activity read.
            // It is started for result with request code 223, using the enter-from-down and
            // exit-to-up animations.
            val intent = Intent(this@SharePosterActivity, ShareActivity::class.java)
            Logger.d(data)
            intent.putExtra("data", data)
            startActivityForResult(intent, 223)
            overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up)
        }
        // The window is sized after the views are filled. On a 1080×1920 screen it becomes
        // 928×1522, placed 167 from the top.
        val window = window
        window.setGravity(Gravity.TOP)
        val lp = window.attributes
        lp.x = 0
        lp.y = 167
        lp.width = getScreenWidth() - 152
        lp.height = getScreenHeight() - 398
        window.attributes = lp
    }
}
