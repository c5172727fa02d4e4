/*
 * Launch screen that decides where the user goes first. onCreate hands off to handleDeepLink. A
 * link whose scheme is this app's package name and that carries an http or https url parameter
 * opens that page in WebViewActivity. The same scheme without such a url waits two seconds and
 * then passes to SplashNavigateConsumer. Anything else, including any exception, goes to
 * navigateToNext, which sends returning users to MainActivity and shows an agreement dialog on
 * first launch. A storage permission path keyed by request code 1 also ends in the two-second
 * delay.
 */
package com.alnorix.yixiang.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.fastjson.JSONObject
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.R
import com.alnorix.yixiang.base.BaseActivity
import com.alnorix.yixiang.utils.checkUrl
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.concurrent.TimeUnit

open class SplashActivity : BaseActivity() {

    companion object {
        /**
         * Storage read and write permissions, checked and requested together.
         */
        private val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun handleDeepLink() {
        try {
            val scheme = intent.scheme
            val data = intent.data
            Logger.d(data)
            Logger.d("123=scheme:$scheme")
            if (null != data) {
                if (intent.scheme == packageName) {//打开自己程序的标识
                    val host = data.host
                    val dataString = intent.dataString
                    val url = data.getQueryParameter("url")
                    val path = data.path
                    Log.d("123=", "host:${host}")
                    Log.d("123=", "dataString:${dataString}")
                    Log.d("123=", "url:${url}")
                    Log.d("123=", "path:${path}")
                    if (null != url && isWebUrl(url)) {
                        val json = JSONObject()
                        json["url"] = checkUrl(url)
                        val loginIntent = Intent(this, WebViewActivity::class.java)
                        loginIntent.putExtra("data", json.toJSONString())
                        // This splash then finishes, so Back does not return to it.
                        loginIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(loginIntent)
                        finish()
                    } else {
                        startSplashDelay()
                    }
                } else {
                    navigateToNext()
                }
            } else {
                navigateToNext()
            }
        } catch (e: Exception) {
            navigateToNext()
        }
    }

    private fun isWebUrl(url: String): Boolean {
        // Accepts only http or https in any letter case with a non-empty host, so a string with no
        // scheme, or an https value with an empty host, returns false.
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme ?: return false
        return (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true))
                && !uri.host.isNullOrEmpty()
    }

    /**
     * EasyPermissions calls this again once request code 1 is granted, so the grant path re-enters
     * the check below and reaches startSplashDelay.
     */
    @AfterPermissionGranted(1)
    fun storageAndPhoneTask() {
        if (hasStoragePermissions()) {
            startSplashDelay()
        } else {
            // Request code 1 ties the permission result back to the annotation above.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_storage), 1, *permissions)
        }
    }

    /**
     * 是否已开启存储权限
     */
    private fun hasStoragePermissions() = EasyPermissions.hasPermissions(this, *permissions)

    /**
     * 延时2秒后继续
     */
    @SuppressLint("CheckResult")
    private fun startSplashDelay() {
        // timer emits on RxJava's computation scheduler, so observeOn moves delivery to the main
        // thread before SplashNavigateConsumer runs.
        Observable.timer(2_000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SplashNavigateConsumer(this))
    }

    /**
     * 首次启动显示协议弹窗，否则进入首页
     */
    private fun navigateToNext() {
        // The flag defaults to true when never stored, so a fresh install gets the dialog; nothing
        // in this class writes it.
        val isFirst: Boolean = Hawk.get("isFirst", true)
        if (!isFirst) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            // 注册协议
            MaterialDialog(this).show {
                title(R.string.title_prompt)
                message(R.string.message_prompt, null, AgreementDialogConfigurer(this@SplashActivity)::configure)
                positiveButton(R.string.agree)
                // Touching outside does not dismiss the dialog; the second positiveButton call
                // supplies the click handler from OpenGuideAction.
                cancelOnTouchOutside(false)
                positiveButton(click = OpenGuideAction(this@SplashActivity)::navigateToGuide)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Returning from the system app settings screen continues after the delay whether or
            // not permission was granted there.
            AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE -> {
                Logger.d("onActivityResult")
                startSplashDelay()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handleDeepLink()
    }
}
