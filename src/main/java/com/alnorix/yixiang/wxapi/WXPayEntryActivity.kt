/*
 * Receives the WeChat payment result. It builds the WeChat API with the app id stored in Hawk and
 * passes the launching intent, or any new intent, to it. On a response it broadcasts the error
 * code locally under PAY_ACTION and then finishes; requests are ignored.
 */
package com.alnorix.yixiang.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.orhanobut.hawk.Hawk
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调页面
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        const val PAY_ACTION = "com.alnorix.yixiang.wxapi.PAY_ACTION"
    }

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Hawk.get<String>("appid_wx"))
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent that was just handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(PAY_ACTION).putExtra("errCode", resp.errCode))
        finish()
    }
}
