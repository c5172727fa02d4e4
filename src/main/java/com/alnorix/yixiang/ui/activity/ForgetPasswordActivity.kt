/*
 * Resets a forgotten password using a phone number, an SMS code and a new password typed twice.
 * setupListeners attaches text watchers and clear-icon listeners, and onInputChanged enables the
 * commit button only while phone, password and confirmation all hold text. Sending a code goes
 * onSendCodeClick, then requestResetCode, which signs the request with a timestamp and starts the
 * countdown only when errno is 0. Submitting goes onSubmitClick, then resetPassword, and the reply
 * goes to ForgetResponseConsumer and ForgetErrorConsumer.
 */
package com.alnorix.yixiang.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import com.alnorix.yixiang.utils.showLoading
import com.jaeger.library.StatusBarUtil
import com.orhanobut.logger.Logger
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ForgetPasswordActivity : AppCompatActivity(), SendCodeScreen {
    /**
     * Kept so onDestroy can cancel it; null until startCountdown first runs.
     */
    private var countdown: CountDownTimer? = null

    /**
     * Part of SendCodeScreen; startCountdown sets it to false, and nothing in this class sets it
     * back.
     */
    override var isTimerFinish:Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forget_password)
        StatusBarUtil.setTransparent(this)

        setupListeners()

        findViewById<Button>(ResourceIds.sendVerificationBtn).setOnClickListener(ForgetSendCodeClickListener(this))

        findViewById<Button>(ResourceIds.commitBtn).setOnClickListener(ForgetSubmitClickListener(this))

        findViewById<LinearLayout>(ResourceIds.toolbar_back).setOnClickListener(ForgetBackClickListener(this))
    }

    @SuppressLint("CheckResult")
    private fun requestResetCode(phone: String) {
        // The same millisecond timestamp is sent and used in the signature, so the two always
        // agree for one request.
        val timestamp = TimeUtils.getNowMills().toString()
        ApiClient.getOrCreate(this@ForgetPasswordActivity, ApiService.config.apiHost)
            .createService(ApiService::class.java)
            ?.sendVerifyCode(phone, "1", timestamp, EncryptUtils.getSign(hashMapOf("account" to phone, "biz" to "1"), timestamp))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ body ->
                // As on the login screen, only errno 0 starts the countdown; otherwise the button
                // comes back and errmsg is shown.
                val json = JSON.parseObject(body.string())
                // fastjson's getIntValue yields 0 when errno is absent, so such a reply also
                // starts the countdown.
                if (json.getIntValue("errno") == 0) startCountdown() else {
                    // onSendCodeClick disabled the button before the request, so a refused request
                    // must enable it again or no retry is possible.
                    setSendVerificationEnable(true)
                    Toast.makeText(this, json.getString("errmsg"), Toast.LENGTH_SHORT).show()
                }
            }, ErrorConsumer.instance)
    }

    /**
     * The watchers and the clear icons each receive this activity; the click listeners are set
     * separately in onCreate.
     */
    private fun setupListeners() {
        findViewById<EditText>(ResourceIds.phoneNumberEditT).addTextChangedListener(createPhoneWatcher())
        findViewById<EditText>(ResourceIds.loginPasswordEdit).addTextChangedListener(createPasswordWatcher())
        findViewById<EditText>(ResourceIds.confirmPasswordEditT).addTextChangedListener(createConfirmPasswordWatcher())

        findViewById<ImageView>(ResourceIds.clearAccountImage)
            .setOnClickListener(ForgetPhoneClearListener(this))


        findViewById<ImageView>(ResourceIds.clearPasswordImage)
            .setOnClickListener(ForgetLoginPasswordClearListener(this))

        findViewById<ImageView>(ResourceIds.clearConfirmPasswordImage)
            .setOnClickListener(ForgetConfirmClearListener(this))
    }

    override fun onPause() {
        KeyboardUtils.hideSoftInput(this)
        super.onPause()
    }

    override fun onDestroy() {
        countdown?.cancel()
        super.onDestroy()
    }

    override fun setSendVerificationEnable(isEnabled: Boolean){

        if(isEnabled){
            findViewById<Button>(ResourceIds.sendVerificationBtn).isEnabled = true
            findViewById<Button>(ResourceIds.sendVerificationBtn)
                .setBackgroundResource(R.mipmap.ic_rectangle_yellow)
        }else{
            findViewById<Button>(ResourceIds.sendVerificationBtn).isEnabled = false
            findViewById<Button>(ResourceIds.sendVerificationBtn)
                .setBackgroundResource(R.drawable.button_unactive)
        }
    }

    internal fun onSendCodeClick() {

        val phone = findViewById<EditText>(ResourceIds.phoneNumberEditT).text.toString()
        if (phone.isEmpty()) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        // The button is disabled before the request goes out, so a second tap while waiting for
        // the reply sends nothing.
        if (findViewById<Button>(ResourceIds.sendVerificationBtn).isEnabled) {
            setSendVerificationEnable(false)
            Logger.d("发送验证码楼")
            requestResetCode(phone)
        }
    }

    /**
     * Only phone and code are checked here; the password and confirmation are not compared, and
     * both go to resetPassword as typed.
     */
    internal fun onSubmitClick() {

        val phone = findViewById<EditText>(ResourceIds.phoneNumberEditT).text.toString()
        val code = findViewById<EditText>(ResourceIds.verificationCodeEdit).text.toString()
        val password = findViewById<EditText>(ResourceIds.loginPasswordEdit).text.toString()
        val confirmPassword = findViewById<EditText>(ResourceIds.confirmPasswordEditT).text.toString()

        if (phone.isEmpty()) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if (code.isEmpty()) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        resetPassword(phone,code,password,confirmPassword)
    }

    @SuppressLint("CheckResult")
    private fun resetPassword(phone:String,code:String,password:String,confirmPassword:String) {
        val spinKitView = findViewById<SpinKitView>(ResourceIds.spinKitView)
        // The spinner is shown here, and no hide step follows in this method; both consumers
        // receive this activity.
        showLoading(this, spinKitView, true)

        val baseUrl = ApiService.config.apiHost
        // createService's nullable result is forced with !!, so a null service throws before any
        // request is made.
        ApiClient.getOrCreate(this, baseUrl)
            .createService(ApiService::class.java)!!
            .resetPassword(phone, code, password, confirmPassword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ForgetResponseConsumer(this), ForgetErrorConsumer(this))
    }

    private fun createPhoneWatcher(): TextWatcher {
        return ForgetAccountTextWatcher(this)
    }

    private fun createPasswordWatcher(): TextWatcher {
        return ForgetPasswordTextWatcher(this)
    }

    private fun createConfirmPasswordWatcher(): TextWatcher {
        return ForgetConfirmPasswordWatcher(this)
    }

    /**
     * The button is not disabled here because onSendCodeClick already did that before the request.
     */
    internal fun startCountdown() {
        isTimerFinish = false
        countdown = VerificationCountDownTimer(this, 60_000, 100).start()
    }

    /**
     * commitBtn is enabled only while phone, password and confirmation all hold text.
     */
    internal fun onInputChanged() {
        // The code field plays no part here; for example, with phone and password filled and the
        // confirmation empty, filled is false and the button gets login_bg_unfill.
        val filled = findViewById<EditText>(ResourceIds.phoneNumberEditT).text.isNotEmpty()
                && findViewById<EditText>(ResourceIds.loginPasswordEdit).text.isNotEmpty()
                && findViewById<EditText>(ResourceIds.confirmPasswordEditT).text.isNotEmpty()
        findViewById<Button>(ResourceIds.commitBtn).isEnabled = filled
        findViewById<Button>(ResourceIds.commitBtn).setBackgroundResource(if (filled) R.drawable.login_bg_fill else R.drawable.login_bg_unfill)
    }

}
