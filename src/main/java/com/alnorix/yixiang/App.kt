/*
 * Runs process-wide setup once in onCreate, in this order: Hawk storage, the X5 web environment,
 * MobSDK, JPush, the Logger adapter, utility context, Fresco, Pgyer crash reporting, and the
 * Baichuan trade SDK. Hawk is built first, so anything later in the process that reads it finds it
 * ready. The Logger adapter is added before Baichuan init starts, so AlibcInitCallback's log lines
 * have somewhere to go. On API 29 and above X5 init is skipped in favour of the system WebView. On
 * API 24 and above the VM StrictMode policy is replaced.
 */
package com.alnorix.yixiang

import android.os.Build
import android.os.StrictMode
import android.view.View
import android.widget.ImageView

import androidx.multidex.MultiDexApplication

import cn.jpush.android.api.JPushInterface

import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.blankj.utilcode.util.Utils
import com.facebook.drawee.backends.pipeline.Fresco
import com.mob.MobSDK
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.pgyersdk.crash.PgyCrashManager
import com.tencent.smtt.sdk.QbSdk

class App : MultiDexApplication() {

    /**
     * asyncInit returns at once; success or failure arrives later through AlibcInitCallback.
     */
    private fun initAlibcTradeSdk() {
        val icon = ImageView(this)
        icon.visibility = View.GONE
        icon.setImageDrawable(resources.getDrawable(R.drawable.yw_1222))
        //初始化阿里百川电商sdk
        AlibcTradeSDK.asyncInit(this, AlibcInitCallback())
    }

    /**
     * 初始化X5环境
     */
    private fun initX5Environment() {
        // Android 10 及以上改用系统 WebView
        if (Build.VERSION.SDK_INT >= 29) {
            // The return also skips creating X5InitCallback, so no X5 callbacks arrive on these
            // versions.
            QbSdk.forceSysWebView()
            return
        }

        val cb = X5InitCallback()
        QbSdk.initX5Environment(applicationContext, cb)

    }

    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
        initX5Environment()
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET")
        JPushInterface.init(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        Utils.init(this)
        Fresco.initialize(this)
        PgyCrashManager.register()
        PgyCrashManager.setIsIgnoreDefaultHander(false)//是否忽略默认的异常处理
        initAlibcTradeSdk()
        if (Build.VERSION.SDK_INT >= 24) {
            // An empty Builder enables no detections or penalties, so it replaces any VM policy
            // set earlier with none.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        }

    }

}
