/*
 * Login screen that offers third-party authorization through ShareSDK platforms and a switch to
 * phone login. onCreate registers with EventBus and onDestroy unregisters, so onLoginRegisterEvent
 * only fires while the screen exists; that event refreshes the bottom bar and closes the screen
 * with ACTIVITY_RESULT_CODE. authorizePlatform attaches a fresh PlatformLoginListener before
 * starting authorization. Its onComplete turns the platform's exported user data into a signed
 * wxCallback request whose reply goes to WechatLoginResultConsumer.
 */
package com.alnorix.yixiang.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.jaeger.library.StatusBarUtil
import com.orhanobut.logger.Logger
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.R
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import com.alnorix.yixiang.utils.finishL2R
import com.alnorix.yixiang.utils.refreshBottomNavigationView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import qiu.niorgai.StatusBarCompat

class LoginActivity : AppCompatActivity() {
    private val back_toolbar: View get() = findViewById(R.id.back_toolbar)
    private val wechat_btn: View get() = findViewById(R.id.wechat_btn)
    private val phone_login_tv: View get() = findViewById(R.id.phone_login_tv)

    /**
     * Both paths close this screen. When it was opened from the bottom bar, the navigation in
     * MainActivity.mainActivity is also switched to R.id.navigation_home.
     */
    fun handleBackNavigation() {
        val isFromBottomBar = intent.getBooleanExtra("isFromBottomBar", false)
        Logger.d("123=$isFromBottomBar")
        if (isFromBottomBar) {
            finishL2R(this@LoginActivity)
            val mainActivity = MainActivity.mainActivity
            // Setting selectedItemId selects the home item the same way a tap on that item would.
            mainActivity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        } else {
            finishL2R(this@LoginActivity)
        }

    }

    /**
     * handleBackNavigation finishes the screen first; the default back handling still runs
     * afterwards.
     */
    override fun onBackPressed() {
        handleBackNavigation()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        StatusBarUtil.setTransparent(this)
        StatusBarCompat.translucentStatusBar(this)
        EventBus.getDefault().register(this)
        back_toolbar.setOnClickListener(LoginBackClickListener(this))
        wechat_btn.setOnClickListener(WechatLoginClickListener(this))
        phone_login_tv.setOnClickListener(StartBindingClickListener(this))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginRegisterEvent(event: LoginRegisterEvent) {
        refreshBottomNavigationView()
        finishL2R(this@LoginActivity, ACTIVITY_RESULT_CODE)
    }

    override fun onPause() {
        // Hides any open keyboard each time the screen leaves the foreground.
        KeyboardUtils.hideSoftInput(this)
        super.onPause()
    }

    internal fun authorizePlatform(platform: Platform) {
        // The listener must be set before authorize so the result callbacks reach this screen.
        platform.setPlatformActionListener(PlatformLoginListener())
        platform.authorize()
    }

    /**
     * Inner class, so it can reach the activity; getLoginActivity returns that outer instance.
     */
    inner class PlatformLoginListener : PlatformActionListener {
        fun getLoginActivity(): LoginActivity = this@LoginActivity

        @SuppressLint("CheckResult")
        override fun onComplete(plateName: Platform, action: Int, map: HashMap<String, Any>) {
            try {

                val apiService = ApiClient.getOrCreate(this@LoginActivity, ApiService.config.apiHost).createService(ApiService::class.java)
                // The platform's stored user data is exported as a JSON string; openid, unionid,
                // nickname, gender and icon are read from it, and a missing key gives null.
                val jsonObject = JSON.parseObject(plateName.db.exportData())
                if (plateName.name == Wechat.NAME) { // 微信

                } else if (plateName.name == SinaWeibo.NAME) { // 微博

                }
                val map = HashMap<String, String>()
                val openId = jsonObject.getString("openid")
                val unionId = jsonObject.getString("unionid")
                val nickName = jsonObject.getString("nickname")
                // Gender "0" becomes sex "1"; any other value, including a missing gender, becomes
                // "2".
                val sex = if ("0" == jsonObject.getString("gender")) "1" else "2"
                val photo = jsonObject.getString("icon")
                map["openId"] = openId
                map["unionId"] = unionId
                // The nickname is what goes out as wxAccount.
                map["wxAccount"] = nickName
                map["sex"] = sex
                map["photo"] = photo

                // The token is the current time in milliseconds as text; the sign covers the five
                // map fields plus this token, and the same values are passed to wxCallback.
                val token = TimeUtils.getNowMills().toString()
                val sign = EncryptUtils.getSign(map, token)

                apiService!!.wxCallback(openId, unionId, nickName, sex, photo, token, sign)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(WechatLoginResultConsumer(this, openId, unionId, nickName), WechatLoginErrorConsumer.instance)


            } catch (e: Exception) {
                // Any failure while reading the data or building the request is only logged, by
                // its message or else by the exception's own text.
                val message = e.message
                if (null == message) {
                    Logger.d(e.toString())
                } else {
                    Logger.d(message)
                }
            }
        }

        /**
         * Errors are only printed and logged. onCancel does nothing, so this screen stays open.
         */
        override fun onError(platform: Platform, action: Int, throwable: Throwable) {
            throwable.printStackTrace()
            Logger.d(throwable.message)
        }

        override fun onCancel(platform: Platform, action: Int) {

        }
    }

    companion object {

        /**
         * Request and result codes; of these, only ACTIVITY_RESULT_CODE is used in this class, by
         * onLoginRegisterEvent.
         */
        const val ACTIVITY_FROMMINE_REQUEST_CODE = 100
        const val ACTIVITY_REQUEST_CODE = 101

        const val ACTIVITY_ACROSS_REQUEST_CODE = 103
        const val ACTIVITY_ACROSS_RESULT_CODE = 104
        const val ACTIVITY_RESULT_CODE = 202

        /**
         * These extra keys begin with a space, and readers must use the same strings exactly.
         */
        const val EXTRA_MESSAGE_TOKEN = " com.alnorix.yixiang.token"
        const val EXTRA_MESSAGE_TYPE = " com.alnorix.yixiang.type"
        const val EXTRA_MESSAGE_OPENID = " com.alnorix.yixiang.openid"
    }
}
