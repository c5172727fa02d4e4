/*
 * Binds a phone number to an account with a verification code. onSendCodeClick checks the phone
 * field and asks the server to send a code, and the reply goes to BindingPhoneSendCodeConsumer.
 * onBindClick checks the phone and code fields, then bindPhone sends them along with the type,
 * token and openid intent extras. The send button's enabled state stops repeat requests:
 * setSendVerificationEnable switches it, and startCountdown disables it and keeps the timer so
 * onDestroy can cancel it.
 */
package com.alnorix.yixiang.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.showLoading
import com.jaeger.library.StatusBarUtil
import com.orhanobut.logger.Logger
import com.blankj.utilcode.util.KeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindingPhoneActivity : AppCompatActivity(), SendCodeScreen {

    /**
     * Part of SendCodeScreen; stays true until startCountdown runs, and nothing in this class sets
     * it back.
     */
    override var isTimerFinish:Boolean = true
    /**
     * Held so onDestroy can cancel the running timer; null until the first countdown starts.
     */
    private var countdown: CountDownTimer? = null

    /**
     * Disables the send button, marks the timer as running, then starts a 60000 ms countdown that
     * ticks every 100 ms; a second call replaces the stored handle with the new timer.
     */
    internal fun startCountdown(){
        setSendVerificationEnable(false)
        isTimerFinish = false
        countdown = VerificationCountDownTimer(this@BindingPhoneActivity,60000,100).start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bind_phone)
        StatusBarUtil.setTransparent(this)

        findViewById<Button>(ResourceIds.sendVerificationBtn).setOnClickListener(BindingPhoneSendClickListener(this))

        findViewById<Button>(ResourceIds.commitBtn).setOnClickListener(BindingPhoneSubmitClickListener(this))

        findViewById<LinearLayout>(ResourceIds.toolbar_back).setOnClickListener(BindingPhoneBackClickListener(this))
    }

    /**
     * The keyboard is hidden before pausing so it does not stay open over the next screen.
     */
    override fun onPause() {
        KeyboardUtils.hideSoftInput(this)
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling stops any further tick or finish callbacks from reaching a destroyed
        // activity; the safe call does nothing when no countdown was started.
        countdown?.cancel()
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    private fun requestVerificationCode(phone: String) {
        // The send button is not disabled here; createService's nullable result is forced with !!,
        // so a null service throws a NullPointerException on the calling thread.
        ApiClient.getOrCreate(this@BindingPhoneActivity, ApiService.config.apiHost)
            .createService(ApiService::class.java)!!.sendBindMobileVcode(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                BindingPhoneSendCodeConsumer(
                    this@BindingPhoneActivity
                )
                        , BindingPhoneErrorLogger)
    }

    internal fun onSendCodeClick() {

        val phone = findViewById<EditText>(ResourceIds.phoneNumberEditT).text.toString()

        if (phone.isEmpty()) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        // A disabled button means a countdown is running, so a tap during those 60 seconds sends
        // nothing.
        if (findViewById<Button>(ResourceIds.sendVerificationBtn).isEnabled) {
            requestVerificationCode(phone)
        }
    }

    /**
     * The fields are checked in order, phone then code, and only the first empty one gets a toast.
     */
    internal fun onBindClick() {

        val phone = findViewById<EditText>(ResourceIds.phoneNumberEditT).text.toString()
        val code = findViewById<EditText>(ResourceIds.verificationCodeEdit).text.toString()

        if (phone.isEmpty()) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if (code.isEmpty()) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        bindPhone(phone,code)
    }

    @SuppressLint("CheckResult")
    private fun bindPhone(phone: String, code: String) {
        val spinKitView = findViewById<SpinKitView>(ResourceIds.spinKitView)
        // Shown before the request is built; the doFinally below hides it on success and on error.
        showLoading(this, spinKitView, true)

        val service = ApiClient.getOrCreate(this@BindingPhoneActivity, ApiService.config.apiHost)
            .createService(ApiService::class.java)
        // getStringExtra returns null for an absent key, and the value is passed on to
        // bindOauthCallback unchanged.
        val type = intent.getStringExtra(" com.alnorix.yixiang.type")
        val token = intent.getStringExtra(" com.alnorix.yixiang.token")
        val openId = intent.getStringExtra(" com.alnorix.yixiang.openid")
        // The token is left out of the log
        Logger.d(type + "openid=" + openId)
        service!!
            .bindOauthCallback(
                type
                ,token
                ,openId
                ,phone
                ,code
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // The spinner goes once the reply or the error is in; a failed request says so.
            .doFinally { showLoading(this, spinKitView, false) }
            .doOnError { Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show() }
            .subscribe(
                BindingPhoneResultConsumer(this)
            , StackTraceErrorConsumer)
    }

    /**
     * The button's enabled flag and its background are always set together, so its look matches
     * whether a tap will act.
     */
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

}
