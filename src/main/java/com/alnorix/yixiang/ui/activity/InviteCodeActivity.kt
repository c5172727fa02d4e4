package com.alnorix.yixiang.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alnorix.yixiang.R
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.EncryptUtils
import kotlinx.android.synthetic.main.activity_invite_code.*

class InviteCodeActivity : AppCompatActivity() {

    private fun createPhoneWatcher(): TextWatcher {
        return InviteCodeTextWatcher(this@InviteCodeActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        c.d.a.b_2.a(this)
        k.a.a_2.a(this)
        toolbar_back.setOnClickListener(InviteCodeBackClickListener(this))
        delete_phone_iv.setOnClickListener(InviteCodeClearListener(this))
        phone_et.addTextChangedListener(createPhoneWatcher())
        login_btn.setOnClickListener(InviteCodeSubmitClickListener(this))
    }

    @SuppressLint("CheckResult")
    fun submitInviteCode() {
        try {

            val inviteCode = phone_et.text.toString().trim()

            // Blank or whitespace-only input stops here with a toast, and nothing is sent.
            if (inviteCode.isEmpty()) {
                val toast = Toast.makeText(this@InviteCodeActivity, "请输入邀请码!", Toast.LENGTH_SHORT)
                toast.show()
                return
            }

            val apiService = ApiClient.getInstance(this@InviteCodeActivity, ApiService.getBaseUrl()).createService(ApiService::class.java)

            val map = HashMap<String, String>()

            val phone = intent.getStringExtra("com.alnorix.yixiang.phone")
            // Keys must match what LoginResponseConsumer writes, including the leading space.
            val code = intent.getStringExtra(" com.alnorix.yixiang.code")

            c.e.b.f_2.a("123=account=$phone")
            // A missing phone or code throws, and the catch below handles it.
            if(null == phone) throw NullPointerException()
            map["account"] = phone
            map["biz"] = "1"
            if(null == code) throw NullPointerException()
            map["verifycode"] = code
            map["invitecode"] = inviteCode

            val openId = intent.getStringExtra("com.alnorix.yixiang.openId")
            val unionId = intent.getStringExtra("com.alnorix.yixiang.openId")
            val wxAccount = intent.getStringExtra("com.alnorix.yixiang.openId")
            val isBind = intent.getBooleanExtra("com.alnorix.yixiang.bind", false)

            // These fields join the signed map only when binding and all three are non-null. The
            // request receives them either way, possibly as null.
            if (isBind && null != openId && null != unionId && null != wxAccount) {
                map["openId"] = openId
                map["unionId"] = unionId
                map["wxAccount"] = wxAccount
            }

            // The signature covers only the entries in map and uses this token. Both are sent with
            // the request.
            val token = com.blankj.utilcode.util.p.a().toString()
            val sign = EncryptUtils.getSign(map, token)

            apiService!!.loginWithInviteCode(phone, "1", code, inviteCode, openId, unionId, wxAccount, token, sign)
                .b(d.a.h.b_2.b())
                .a(d.a.a.b.b_2.a())
                .a(InviteBindResultConsumer(this, isBind, phone), ThrowableLogConsumer.instance)

        } catch (e: Exception) {
            val message = e.message ?: throw NullPointerException()
            c.e.b.f_2.a(message)
        }
    }
}
