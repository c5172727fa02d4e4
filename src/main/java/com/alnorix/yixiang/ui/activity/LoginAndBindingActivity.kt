/*
 * Screen for logging in or binding a phone number by SMS code, switched into binding mode by a
 * boolean intent extra. onCreate wires the views to small listener and watcher classes that are
 * given this activity and call back into its public methods. Sending a code validates the number
 * and posts a signed request, and a successful reply starts a 60-second timer that disables the
 * send view. Submitting checks the fields and the agreement box, shows a spinner and asks the
 * server whether the number is registered. onDestroy undoes the EventBus registration made in
 * onCreate and cancels any running timer.
 */
package com.alnorix.yixiang.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.jaeger.library.StatusBarUtil
import com.orhanobut.logger.Logger
import com.github.ybq.android.spinkit.SpinKitView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import com.alnorix.yixiang.utils.showLoading
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class LoginAndBindingActivity : AppCompatActivity() {

    /**
     * Intent extra keys; within this class only EXTRA_IS_BINDING_CODE is read, in onCreate and in
     * submitLogin.
     */
    companion object {
        const val EXTRA_MESSAGE_PHONE = "com.alnorix.yixiang.phone"
        const val EXTRA_MESSAGE_CODE = " com.alnorix.yixiang.code"
        const val EXTRA_IS_WXACCOUNT_CODE = "com.alnorix.yixiang.wxAccount"
        const val EXTRA_IS_OPENID_CODE = "com.alnorix.yixiang.openId"
        const val EXTRA_IS_UNIONID_CODE = "com.alnorix.yixiang.unionId"
        const val EXTRA_IS_BINDING_CODE = "com.alnorix.yixiang.bind"
    }

    /**
     * Enables and fills the login button only when both the phone and code fields hold text,
     * otherwise disables and greys it; it reads the fields at call time, so it reflects them only
     * when called after they change.
     */
    fun updateLoginButtonState() {
        if (findViewById<EditText>(ResourceIds.phone_et).text.isNotEmpty()
            && findViewById<EditText>(ResourceIds.sms_code_et).text.isNotEmpty()
        ) {
            findViewById<Button>(ResourceIds.login_btn).isEnabled = true
            findViewById<Button>(ResourceIds.login_btn).setBackgroundResource(R.drawable.login_bg_fill)
        } else {
            findViewById<Button>(ResourceIds.login_btn).isEnabled = false
            findViewById<Button>(ResourceIds.login_btn).setBackgroundResource(R.drawable.login_bg_unfill)
        }
    }

    @SuppressLint("CheckResult")
    private fun requestSmsCode(phoneNumber: String) {
        // The try only covers failures thrown while building the request, such as createService
        // returning null and tripping !!; errors after subscription go to ErrorConsumer instead.
        try {
            // One timestamp string is both sent as a parameter and fed into the signature, so the
            // two always match; the signed map holds only account and biz.
            val timestamp = TimeUtils.getNowMills().toString()
            // Network work runs on the io scheduler and the reply arrives on the main thread,
            // where SendCodeResponseConsumer can touch views.
            ApiClient
                .getOrCreate(this, ApiService.config.apiHost)
                .createService(ApiService::class.java)!!
                .sendVerifyCode(
                    phoneNumber,
                    "1",
                    timestamp,
                    EncryptUtils.getSign(
                        hashMapOf(
                            "account" to phoneNumber,
                            "biz" to "1"
                        ),
                        timestamp
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SendCodeResponseConsumer(this), ErrorConsumer.instance)
        } catch (e: Exception) {
            e.printStackTrace()
            e.message?.let {
                Logger.e(it)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestLogin(phoneNumber: String, smsCode: String) {
        // The signature covers account, biz and verifycode with the same timestamp that is sent
        // alongside; with no try here, a null service makes !! throw to the caller.
        val timestamp = TimeUtils.getNowMills().toString()
        ApiClient.getOrCreate(this, ApiService.config.apiHost)
            .createService(ApiService::class.java)!!
            .loginByVerifyCode(
                phoneNumber,
                "1", smsCode,
                timestamp,
                EncryptUtils.getSign(
                    hashMapOf("account" to phoneNumber, "biz" to "1", "verifycode" to smsCode),
                    timestamp
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LoginResultConsumer(this), ThrowableMessageLogger)
    }

    /**
     * Kept so onDestroy can cancel it; CodeCountdownTimer holds this activity and would otherwise
     * keep rewriting its views.
     */
    private var countdown: CountDownTimer? = null

    fun startCountdown() {
        Logger.d("startTimer")
        // 60_000 ms total ticking every 100 ms; since onTick truncates to whole seconds, each
        // number stays on the label for about ten ticks. The send view stays disabled until
        // onFinish re-enables it.
        countdown = CodeCountdownTimer(this, 60_000, 100).start()
        setSendVerificationEnable(false)
    }

    fun submitLogin() {
        val phoneNumber = findViewById<EditText>(ResourceIds.phone_et).text.toString()
        val smsCode = findViewById<EditText>(ResourceIds.sms_code_et).text.toString()
        // Checks run in order and stop at the first failure: empty phone, empty code, then the
        // agreement box.
        if (phoneNumber.isEmpty()) {
            Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_SHORT).show()
            return
        }
        if (smsCode.isEmpty()) {
            Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show()
            return
        }
        // The agreement box is required only outside binding mode, matching onCreate, which hides
        // it when binding.
        if (!findViewById<CheckBox>(ResourceIds.agreeRB).isChecked && !intent.getBooleanExtra(
                EXTRA_IS_BINDING_CODE, false
            )
        ) {
            Toast.makeText(this, "请阅读并同意用户协议", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading(this, findViewById<SpinKitView>(ResourceIds.spinKitView), true)
        Logger.d("调用检查是否注册")
        // Only the account is signed for the registration check; the phone and code are handed to
        // LoginResponseConsumer with the reply, and failures go to LoginErrorConsumer.
        val timestamp = TimeUtils.getNowMills().toString()
        ApiClient.getOrCreate(this, ApiService.config.apiHost)
            .createService(ApiService::class.java)!!
            .checkRegistered(
                phoneNumber,
                timestamp,
                EncryptUtils.getSign(
                    hashMapOf("account" to phoneNumber),
                    timestamp
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LoginResponseConsumer(this, phoneNumber, smsCode), LoginErrorConsumer(this))
    }

    private fun createPhoneWatcher(): TextWatcher = PhoneTextWatcher(this)
    private fun createSmsCodeWatcher(): TextWatcher = SmsCodeTextWatcher(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_register_bind)
        StatusBarUtil.setTransparent(this)
        StatusBarCompat.translucentStatusBar(this)
        // Registered here and unregistered in onDestroy; while registered, any LoginRegisterEvent
        // finishes this screen.
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(ResourceIds.toolbar_back).setOnClickListener(
            FinishClickListener(
                this
            )
        )
        // Binding mode hides the agreement checkbox and its link and changes the title;
        // submitLogin skips the agreement check in the same mode.
        val isBinding = intent.getBooleanExtra(EXTRA_IS_BINDING_CODE, false)
        if (isBinding) {
            findViewById<CheckBox>(ResourceIds.agreeRB).visibility = View.GONE
            findViewById<TextView>(ResourceIds.userAgreement).visibility = View.GONE
            findViewById<TextView>(ResourceIds.login_label).text = "手机绑定"
        } else if (!isBinding) {
            findViewById<TextView>(ResourceIds.login_label).text = "手机登录\\注册"
        }
        findViewById<TextView>(ResourceIds.send_code_tv).setOnClickListener(ContinueClickListener(this))
        findViewById<ImageView>(ResourceIds.delete_phone_iv).setOnClickListener(ClearPhoneClickListener(this))
        findViewById<EditText>(ResourceIds.phone_et).addTextChangedListener(createPhoneWatcher())
        findViewById<EditText>(ResourceIds.sms_code_et).addTextChangedListener(
            createSmsCodeWatcher()
        )
        findViewById<Button>(ResourceIds.login_btn).setOnClickListener(LoginSubmitClickListener(this))
        findViewById<TextView>(ResourceIds.userAgreement).setOnClickListener(
            UserAgreementClickListener(
                this
            )
        )
        findViewById<TextView>(ResourceIds.userPrivacy).setOnClickListener(
            PrivacyPolicyClickListener(
                this
            )
        )
    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from touching a destroyed activity's views; unregistering
        // keeps EventBus from holding and calling this instance.
        countdown?.cancel()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginRegisterEvent(event: LoginRegisterEvent) {
        finish()
    }

    override fun onPause() {
        KeyboardUtils.hideSoftInput(this)
        super.onPause()
    }

    /**
     * 验证手机号码，并且发送验证码
     */
    fun validateAndSendCode() {
        // Trimmed, then accepted only if exactly 11 characters long and starting with 1; other
        // characters are not checked, so a 10-character entry fails while any 11-character entry
        // beginning with 1 passes.
        val phoneNumber = findViewById<EditText>(ResourceIds.phone_et).text.toString().trim()
        if (phoneNumber.isEmpty()) {
            Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_SHORT).show()
            return
        }
        if (phoneNumber.length != 11 || !phoneNumber.startsWith("1")) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show()
            return
        }
        requestSmsCode(phoneNumber)
    }

    /**
     * Switches the send-code view's clickability together with its colour so the grey look matches
     * the disabled state; startCountdown passes false and CodeCountdownTimer.onFinish passes true.
     */
    fun setSendVerificationEnable(isEnabled: Boolean) {
        if (isEnabled) {
            findViewById<TextView>(ResourceIds.send_code_tv).isEnabled = true
            findViewById<TextView>(ResourceIds.send_code_tv).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.view_normal
                )
            )
        } else {
            findViewById<TextView>(ResourceIds.send_code_tv).isEnabled = false
            findViewById<TextView>(ResourceIds.send_code_tv).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.view_lose_focus_gray
                )
            )
        }
    }
}
