/*
 * Opens a share panel for a web page through OnekeyShare, filling the title, text, image and links
 * from the caller's values, with each URL passed through checkUrl first. The panel gets one extra
 * button with a link icon. That button copies the checked URL through the private copyClipboard,
 * which then shows a short toast.
 */
package com.alnorix.yixiang.thirdparty

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Toast

import com.orhanobut.logger.Logger

import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.thirdparty.share.onekeyshare.OnekeyShare
import com.alnorix.yixiang.utils.checkUrl

object ShareUtils {

    /**
     * Stores the text as a single plain-text clip under the label "simple text", replacing what
     * the clipboard held, and confirms with a toast.
     */
    private fun copyClipboard(context: Context, text:String?){
        //获取系统剪贴板
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        val clipData = ClipData.newPlainText("simple text", text)
        //把剪贴数据集设置（复制）到剪贴板
        clipboard!!.setPrimaryClip(clipData)
        Toast.makeText(context, "已复制链接", Toast.LENGTH_SHORT).show()
    }

    fun showShare(context: Context, title: String, desc: String, icon: String, url: String, callback: WVJBWebView.ResponseCallback) {
        val oks = OnekeyShare()
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        oks.setTitle(title)
        oks.setTitleUrl(checkUrl(url)) //分享网页地址
        // An empty description falls back to the title, so title "Sale" with desc "" shares the
        // text "Sale".
        oks.setText(if (desc != "") desc else title) //分享内容
        oks.setImageUrl(checkUrl(icon))//网络图片的url
        oks.setUrl(checkUrl(url)) //网友点进链接后，分享的网址
        Logger.d(checkUrl(url))
        oks.setSiteUrl(checkUrl(url))
        oks.setSilent(true)

        //添加一个自定义的按钮到分享面板 自定义复制到剪贴板
        val customer2bm = BitmapFactory.decodeResource(context.resources,
                R.mipmap.ic_link)
        oks.setCustomerLogo(customer2bm, "复制链接", object : View.OnClickListener {
            override fun onClick(v: View?) {
                copyClipboard(context, checkUrl(url))
            }
        })

        oks.show(context)
    }
}
