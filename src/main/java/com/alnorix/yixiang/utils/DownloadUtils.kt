/*
 * Downloads a URL on a new background thread into the app's external Downloads folder and posts
 * each progress fraction to the listener on the UI thread. When the copy ends, it dismisses the
 * dialog on the UI thread and, if asked, starts the package installer for the saved file. The
 * listener is read inside each posted runnable, so it may still be null, or be set while a
 * download is running.
 */
package com.alnorix.yixiang.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 下载新版本APK
 */
class DownloadUtils(private val context: Context) {

    /**
     * Null until setOnProgressListener is called; progress that arrives before then is dropped.
     */
    private var listener: OnProgressListener? = null

    fun setOnProgressListener(listener: OnProgressListener) {
        this.listener = listener
    }

    /**
     * 在子线程把url下载到名为fileName的文件，进度以0到1的比例在主线程回调；
     * 下载完成后关闭dialog，isInstall为true时打开安装界面
     */
    fun downloadAPK(activity: Activity, url: String, fileName: String, isInstall: Boolean, dialog: Dialog) {
        Thread(Runnable {
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                // contentLength is -1 when the server sends no length, and in that case no
                // progress is ever reported.
                val length = conn.contentLength
                val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                val file = File(dir, fileName)
                val inputStream = conn.inputStream
                val outputStream = FileOutputStream(file)
                val buffer = ByteArray(8192)
                var total = 0L
                var len = inputStream.read(buffer)
                while (len != -1) {
                    outputStream.write(buffer, 0, len)
                    total += len
                    if (length > 0) {
                        // Fraction of the bytes copied so far, for example 4096 of 16384 gives
                        // 0.25. Each chunk posts its own runnable.
                        val progress = total.toFloat() / length
                        activity.runOnUiThread { listener?.onProgress(progress) }
                    }
                    len = inputStream.read(buffer)
                }
                outputStream.close()
                inputStream.close()
                conn.disconnect()
                activity.runOnUiThread {
                    dialog.dismiss()
                    if (isInstall) {
                        installAPK(activity, file)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * 打开安装界面（App已关闭file uri检查）
     */
    private fun installAPK(activity: Activity, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    interface OnProgressListener {
        /**
         * @param total 下载进度，0到1
         */
        fun onProgress(total: Float)
    }
}
