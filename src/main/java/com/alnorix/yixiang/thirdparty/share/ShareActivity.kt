/*
 * Shows a grid of six share targets for a page described by a JSON string in the "data" extra. A
 * tap is routed to WeChat Moments, WeChat friends, Weibo, QQ, a clipboard copy or a poster screen.
 * initData builds the grid rows, and onCreate parses the extra, binds the rows through a
 * SimpleAdapter and attaches the click handlers. Every exit path plays the same slide-down
 * animation.
 */
package com.alnorix.yixiang.thirdparty.share

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.SimpleAdapter

import androidx.appcompat.app.AppCompatActivity

import com.orhanobut.logger.Logger

import com.alibaba.fastjson.JSON
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.thirdparty.share.qq.QQShare
import com.alnorix.yixiang.thirdparty.share.sina.WeiboShare
import com.alnorix.yixiang.thirdparty.share.wechat.friends.WechatShare
import com.alnorix.yixiang.thirdparty.share.wechat.moments.WechatMomentsShare
import com.alnorix.yixiang.utils.checkIconUrl
import com.alnorix.yixiang.utils.checkUrl
import com.alnorix.yixiang.utils.copyClipboard

class ShareActivity : AppCompatActivity() {
    /**
     * Rows for the grid, each a map with an "img" drawable id and a "text" label; initData fills
     * it and the adapter reads it.
     */
    private var dataList // 图标的ArrayList对象
            : ArrayList<Map<String, Any>>? = null
    private var adapter // 适配器
            : SimpleAdapter? = null

    /**
     * Pairs images[i] with texts[i], so both lists must keep the same length and order. Each
     * entry's index is the grid position handled in onCreate's when block; for example, position 4
     * is the link icon and copies the URL.
     */
    private fun initData() {
        // 图标数组
        val images = listOf(R.mipmap.share_wx_moment, R.mipmap.share_wx, R.mipmap.share_sina, R.mipmap.share_qq, R.mipmap.ic_link, R.mipmap.ic_card)
        // 图标下的文本数组
        val texts = arrayOf("微信朋友圈", "微信好友", "新浪微博", "QQ好友", "网址链接", "二维码海报")
        dataList = ArrayList()
        // 循环加载数据
        for (i in images.indices) {
            val map = HashMap<String, Any>()
            map["img"] = images[i]
            map["text"] = texts[i]
            dataList!!.add(map)
        }
    }

    /**
     * Plays the same slide-down exit animation used after a tap or after the close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down)
    }

    @SuppressLint("SetTextI18n")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_ui)
        try {

            val data = intent.getStringExtra("data")
            val jsonObject = JSON.parseObject(intent.getStringExtra("data"))
            val title = jsonObject.getString("title")
            val desc = jsonObject.getString("desc")
            val icon = jsonObject.getString("icon")
            val url = jsonObject.getString("url")
            Logger.d(url)
            val type = jsonObject.getString("type")
            val price = jsonObject.getString("price")
            val priceText = jsonObject.getString("priceText")
            val mktText = jsonObject.getString("mktText")
            val mktPrice = jsonObject.getString("mktPrice")
            val shopId = jsonObject.getString("shopId")
            // Must run before the adapter is built, because dataList stays null until initData
            // fills it.
            initData()
            // 数据来源
            val from = arrayOf("img", "text")
            // 载入的View
            val to = intArrayOf(R.id.img, R.id.text)

            // 构建适配器
            adapter = SimpleAdapter(this, dataList, R.layout.gridview_item, from, to)
            // 配置适配器
            findViewById<GridView>(ResourceIds.gridView).setSelector(ColorDrawable(0))
            findViewById<GridView>(ResourceIds.gridView).setAdapter(adapter)
            // Positions follow the order in initData. Each branch passes the parsed values to a
            // share helper, with the icon going through checkIconUrl and the link through
            // checkUrl.
            findViewById<GridView>(ResourceIds.gridView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(arg0: AdapterView<*>?, arg1: View?, position: Int, arg3: Long) {
                    when (position) {
                        0 //微信朋友圈
                        -> {
                            val weChat = WechatMomentsShare()
                            weChat.shareWebpager(this@ShareActivity, desc, title, checkIconUrl(icon), checkUrl(url))
                        }
                        1 //微信好友
                        -> {
                            val share = WechatShare(this@ShareActivity)
                            // 分享网页
                            share.shareWebpager(this@ShareActivity, desc, title, checkIconUrl(icon), checkUrl(url))
                        }
                        2 //新浪微博
                        -> {
                            val share = WeiboShare()
                            share.shareWebPage(this@ShareActivity, desc, checkIconUrl(icon), checkUrl(url))
                        }
                        3 //QQ好友
                        -> {
                            val share = QQShare()
                            share.shareWebPager(this@ShareActivity, title, desc, checkIconUrl(icon), checkUrl(url))
                        }
                        4 //网址链接
                        -> copyClipboard(this@ShareActivity, checkUrl(url))
                        5 //二维码
                        -> {
                            Logger.d("123123=")
                            // Forwards the raw JSON string read at the start, unchanged, as the
                            // poster screen's "data" extra.
                            val intent = Intent(this@ShareActivity, SharePosterActivity::class.java)
                            intent.putExtra("data", data.toString())
                            startActivity(intent)
                        }
                    }
                    // finish runs for every position, including after the poster screen is
                    // started, so each opening of this screen allows one share action.
                    finish()
                    overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down)
                }
            })

//关闭分享
            findViewById<ImageView>(ResourceIds.iv_close).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                    overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down)
                }
            })

        } catch (e: Exception) {
            // An exception anywhere in setup is logged and not rethrown. The activity then stays
            // open with its layout, but may lack the adapter or any click handler not yet
            // attached.
            e.printStackTrace()
            Logger.e(e.message ?: e.toString())
        }
    }
}
