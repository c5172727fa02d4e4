/*
 * Turns the server's latest-version JSON into an upgrade prompt, or only a log line when no newer
 * version exists. The dialog and its inflated layout are kept in the activity's dialogUp and view
 * fields. DismissDialogListener and DownloadProgressListener read those fields later, so they work
 * only after this has built the dialog. The close, update and link views get their listeners after
 * show().
 */
package com.alnorix.yixiang

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

/**
 * 服务端应用版本信息处理Action
 */
class VersionCheckConsumer (val activity: MainActivity) : Consumer<ResponseBody> {

    override fun accept(t: ResponseBody) {
        // ResponseBody.string() reads the whole body and can be called only once, so the text is
        // kept in json.
        var json = t.string()

        Logger.d(json)// 打印返回的数据

        val jsonObject = JSON.parseObject(json)
        val versionCode = jsonObject.getString("versionCode")
        val versionName = jsonObject.getString("versionName")
        val appSize = jsonObject.getString("appSize")
        val apkDownloadUrl = jsonObject.getString("apkUrl")
        val appDes = jsonObject.getString("appDes")
        val internalUpdate = jsonObject.getString("internalupdate")
        // getBoolean gives a nullable Boolean, so a missing forcedUpdate is treated as not forced
        // by the == true check below.
        val isForcedUpdate = jsonObject.getBoolean("forcedUpdate")
        val jumpToBrowserLinks = jsonObject.getString("jumpToBrowserLinks")
        val localVersionCode = AppUtils.getAppVersionCode()
        // Both checks must pass. With local code 12, server "13" and names 1.2 and 1.3, the dialog
        // shows; equal names suppress it even for a higher code. A non-numeric versionCode makes
        // toInt() throw.
        if (localVersionCode < versionCode.toInt() && AppUtils.getAppVersionName() != versionName) {
            activity.dialogUp = Dialog(activity, R.style.UpdateDialog)
            activity.view = activity.layoutInflater.inflate(R.layout.dialog_update, null)
            activity.dialogUp.setContentView(activity.view)

            var window = activity.dialogUp.window
            var layoutParams = window!!.attributes
            // Width is 70% of the screen width, for example 1080 gives 756.
            layoutParams.width = (ScreenUtils.getScreenWidth() * 0.7f).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams

            val titleStr = "是否升级到V" + versionName + "版本?"
            activity.view.findViewById<TextView>(R.id.tv_title).text = titleStr
            val sizeStr = "新版本大小:$appSize"
            activity.view.findViewById<TextView>(R.id.tv_size).text = sizeStr
            // The server description uses <br> breaks, turned into newlines for the TextView.
            val desStr = appDes.replace("<br>","\n")
            activity.view.findViewById<TextView>(R.id.tv_description).text = desStr
            // 应用的强制更新处理(不显示关闭按钮)
            if (isForcedUpdate == true) {
                activity.view.findViewById<ImageButton>(R.id.ib_close).visibility = View.GONE
                activity.view.findViewById<View>(R.id.lineClose).visibility = View.GONE
                // With the close button hidden, these stop back-press and outside taps from
                // dismissing a forced dialog.
                activity.dialogUp.setCanceledOnTouchOutside(false)
                activity.dialogUp.setCancelable(false)
            }
            activity.dialogUp.show()

            activity.view.findViewById<ImageButton>(R.id.ib_close)
                    .setOnClickListener(DismissDialogListener(this))
            activity.view.findViewById<Button>(R.id.btn_update)
                    .setOnClickListener(UpdateButtonListener(this, internalUpdate, jumpToBrowserLinks, apkDownloadUrl))

            // The secondary text link opens jumpToBrowserLinks whatever internalUpdate says.
            activity.view.findViewById<TextView>(R.id.updateNormal)
                    .setOnClickListener(BrowserLinkClickListener(this, jumpToBrowserLinks))
        } else {
            val noUpdateInfo = "已是最新版本"
            Logger.d(noUpdateInfo)
        }
    }

}
