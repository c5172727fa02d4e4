package com.alnorix.yixiang.thirdparty.share

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper

import com.gzsll.jsbridge.WVJBWebView

import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * Shares several images at once, which ShareSDK cannot do for WeChat and QQ: the images are
 * downloaded to files and handed to the target app in one ACTION_SEND_MULTIPLE intent.
 */
class ShareManager(private val context: Context) {

    /**
     * Platform "qq" sends to QQ, any other platform to a WeChat chat. The callback gets "onComplete"
     * once the intent is sent.
     */
    fun setShareImage(type: Int, images: List<String>?, text: String, platform: String, callback: WVJBWebView.ResponseCallback?) {
        Thread(Runnable {
            try {
                val uris = ArrayList<Uri>()
                images?.forEach {
                    uris.add(Uri.fromFile(download(it)))
                }
                val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                intent.component = when {
                    platform == "qq" -> ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
                    else -> ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
                }
                intent.type = "image/*"
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                Handler(Looper.getMainLooper()).post {
                    context.startActivity(intent)
                    callback?.a("onComplete")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    private fun download(imageUrl: String): File {
        val dir = File(Environment.getExternalStorageDirectory(), "示例商城")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "share_" + System.currentTimeMillis() + "_" + imageUrl.hashCode() + ".jpg")
        URL(imageUrl).openStream().use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        }
        return file
    }
}
