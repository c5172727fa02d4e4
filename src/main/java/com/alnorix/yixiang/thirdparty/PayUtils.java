package com.alnorix.yixiang.thirdparty;

import android.content.Context;
import android.widget.Toast;

import c.e.a.g_2;
import c.e.b.f_2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayUtils {


    /**
     * 微信支付
     */
    public static void wxPay(Context context, Object result) {
        if (result != null) {
            f_2.a(result.toString());
            final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
            // Checked before parsing, so without WeChat only a toast is shown.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = JSON.parseObject(result.toString());
            f_2.a(result.toString());
            String appid = jsonObject.getString("appid");
            g_2.b("appid_wx",appid);
            String partnerid = jsonObject.getString("partnerid");
            String prepayid = jsonObject.getString("prepayid");
            // The JSON key is "package", a Java keyword, hence packageValue.
            String packageValue = jsonObject.getString("package");
            String nonceValue = jsonObject.getString("noncestr");
            String timestapeValue = jsonObject.getString("timestamp");
            String signValue = jsonObject.getString("sign");
            // If registration fails the request is silently not sent.
            final boolean registered = wxApi.registerApp(appid);
            if (registered) {
                final PayReq req = new PayReq();
                req.appId = appid;
                req.partnerId = partnerid;
                req.prepayId = prepayid;
                req.packageValue = packageValue;
                req.nonceStr = nonceValue;
                req.timeStamp = timestapeValue;
                req.sign = signValue;
                wxApi.sendReq(req);
            }
        }
    }
}
