/*
 * Collects an invite code and submits a registration that combines it with the phone number and
 * verification code passed in through the intent. onCreate wires the back, clear, text-change and
 * submit controls to helper listeners that hold this activity. submitInviteCode builds a signed
 * field map, calls registerByAccount on the IO scheduler and hands the reply, on the main thread,
 * to InviteBindResultConsumer. When the incoming bind flag is set, WeChat account fields travel
 * with the request.
 */
package com.alnorix.yixiang.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alnorix.yixiang.R
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import com.blankj.utilcode.util.TimeUtils
import com.jaeger.library.StatusBarUtil
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import qiu.niorgai.StatusBarCompat

class InviteCodeActivity : AppCompatActivity() {
    /**
     * Getters look the views up again on every access.
     */
    private val toolbar_back: View get() = findViewById(R.id.toolbar_back)
    private val delete_phone_iv: View get() = findViewById(R.id.delete_phone_iv)
    private val phone_et: EditText get() = findViewById(R.id.phone_et)
    private val login_btn: View get() = findViewById(R.id.login_btn)

    /**
     * A new watcher instance is made per call; onCreate calls it once.
     */
    private fun createPhoneWatcher(): TextWatcher {
        return InviteCodeTextWatcher(this@InviteCodeActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        StatusBarUtil.setTransparent(this)
        StatusBarCompat.translucentStatusBar(this)
        toolbar_back.setOnClickListener(InviteCodeBackClickListener(this))
        delete_phone_iv.setOnClickListener(InviteCodeClearListener(this))
        phone_et.addTextChangedListener(createPhoneWatcher())
        login_btn.setOnClickListener(InviteCodeSubmitClickListener(this))
    }

    @SuppressLint("CheckResult")
    fun submitInviteCode() {
        try {

            // Surrounding whitespace is dropped, so input made only of spaces counts as empty and
            // just shows a toast.
            val inviteCode = phone_et.text.toString().trim()

            if (inviteCode.isEmpty()) {
                val toast = Toast.makeText(this@InviteCodeActivity, "请输入邀请码!", Toast.LENGTH_SHORT)
                toast.show()
                return
            }

            val apiService = ApiClient.getOrCreate(this@InviteCodeActivity, ApiService.config.apiHost).createService(ApiService::class.java)

            val map = HashMap<String, String>()

            val phone = intent.getStringExtra("com.alnorix.yixiang.phone")
            // The code key starts with a space and must match the key LoginResponseConsumer
            // writes, character for character.
            val code = intent.getStringExtra(" com.alnorix.yixiang.code")

            Logger.d("123=account=$phone")
            // A missing phone or code throws here; the catch below only logs it, so nothing is
            // sent and the user sees no message.
            if(null == phone) throw NullPointerException()
            map["account"] = phone
            map["biz"] = "1"
            if(null == code) throw NullPointerException()
            map["verifycode"] = code
            map["invitecode"] = inviteCode

            val openId = intent.getStringExtra("com.alnorix.yixiang.openId")
            val unionId = intent.getStringExtra("com.alnorix.yixiang.unionId")
            val wxAccount = intent.getStringExtra("com.alnorix.yixiang.wxAccount")
            val isBind = intent.getBooleanExtra("com.alnorix.yixiang.bind", false)

            // The three binding fields enter the signed map only together; if any one is null,
            // none of them is added.
            if (isBind && null != openId && null != unionId && null != wxAccount) {
                map["openId"] = openId
                map["unionId"] = unionId
                map["wxAccount"] = wxAccount
            }

            // The current time in milliseconds, as decimal text, is the token and is signed along
            // with the map.
            val token = TimeUtils.getNowMills().toString()
            val sign = EncryptUtils.getSign(map, token)

            apiService!!.registerByAccount(phone, "1", code, inviteCode, openId, unionId, wxAccount, token, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InviteBindResultConsumer(this, isBind, phone), ThrowableLogConsumer.instance)

        } catch (e: Exception) {
            val message = e.message ?: e.toString()
            Logger.d(message)
        }
    }
}
