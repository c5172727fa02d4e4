/*
 * Downloads a video over HTTP into a folder on external storage on a background thread, showing
 * byte progress in a horizontal ProgressDialog. downMp4 shows the dialog and starts a thread that
 * calls getFileFromServer. That method streams the response into a .mp4 file named by timestamp,
 * updates the dialog after each chunk, and reports "onComplete" through CallBack before returning
 * the file. The thread then asks the media scanner to index the file, waits a second and dismisses
 * the dialog. getVideoContentValues builds a media-store style row for a given file.
 */
package com.alnorix.yixiang.utils

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.blankj.utilcode.util.TimeUtils
import com.gzsll.jsbridge.WVJBWebView
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object DownloadVideo {
    /**
     * Returns null without touching the network when external storage is not mounted. Network and
     * file errors are thrown to the caller, and downMp4's thread catches them.
     */
    @Throws(java.lang.Exception::class)
    fun getFileFromServer(
        context: Context,
        path: String,
        pd: ProgressDialog,
        mCallBack: CallBack,
        callback: WVJBWebView.ResponseCallback
    ): File? {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val url = URL(path)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            //获取到文件的大小
            pd.max = conn.contentLength
            val inputStream: InputStream = conn.getInputStream()
            val sdCardDirectory = Environment.getExternalStorageDirectory()
            val file = File("${sdCardDirectory.path}/lfmf")
            if (!file.exists()) {
                file.mkdir()
            }
            // Naming by current milliseconds keeps one download from overwriting another unless
            // both start in the same millisecond.
            val videoFile = File(file, "${TimeUtils.getNowMills()}.mp4")
            val fileOutputStream =
                FileOutputStream(videoFile)
            val bis =
                BufferedInputStream(inputStream)
            val buffer = ByteArray(1024)
            var len: Int
            // total is the running byte count; e.g. after three full 1024-byte reads it is 3072,
            // which the dialog shows against its maximum.
            var total = 0
            try {
                len = bis.read(buffer)
                // read returns -1 only at end of stream; a short read writes just len bytes, so
                // leftover buffer bytes never reach the file.
                while (len != -1) {
                    fileOutputStream.write(buffer, 0, len)
                    total += len
                    //获取当前下载量

                    pd.progress = total
                    len = bis.read(buffer)
                }
            } finally {
                fileOutputStream.close()
                bis.close()
                inputStream.close()
                conn.disconnect()
            }
            // Reported once the whole file is written, whether or not the server gave its length.
            mCallBack.callBack(context, "onComplete", callback)
            return videoFile
        } else {
            return null
        }
    }

    /**
     * Creates and shows the dialog on the calling thread, then does the network work on a new
     * thread, because Android does not allow network calls on the main thread.
     */
    fun downMp4(context: Context, videoUrl: String, mCallBack: CallBack, callback: WVJBWebView.ResponseCallback) {
        val pd = ProgressDialog(context)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL) //设置样式为进度条的形式

        pd.setMessage("下载中...") //设置提示消息

        //点击提示框以外的地方不会取消
        pd.setCanceledOnTouchOutside(false)
        pd.show()

        //开辟一个子线程来下载
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    val file = getFileFromServer(context, videoUrl, pd, mCallBack, callback)
                    // 通知媒体库扫描新下载的文件
                    val uri = Uri.parse("file://" + file!!)
                    context.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri))
                    // The pause keeps the dialog open at full progress for a second before it
                    // closes.
                    Thread.sleep(1000L)
                    pd.dismiss()
                } catch (e: Exception) {
                    // A failed download, or no mounted storage (a null file), still closes the dialog.
                    pd.dismiss()
                    e.printStackTrace()
                }
            }
        }
        thread.start()
    }

    /**
     * Keys are raw media-store column names. All three date columns get the same time, and _size
     * is read from the file at call time, so the file should already be written.
     */
    fun getVideoContentValues(paramContext: Context, paramFile: File, time: Long): ContentValues {
        val values = ContentValues()
        values.put("title", paramFile.name)
        values.put("_display_name", paramFile.name)
        values.put("mime_type", "video/3gp")
        values.put("datetaken", time)
        values.put("date_modified", time)
        values.put("date_added", time)
        values.put("_data", paramFile.absolutePath)
        values.put("_size", paramFile.length())
        return values
    }

    /**
     * Lets the caller pass download events back through the web view bridge callback;
     * getFileFromServer sends only "onComplete".
     */
    interface CallBack {
        fun callBack(context: Context, event: String, callback: WVJBWebView.ResponseCallback)
    }
}
