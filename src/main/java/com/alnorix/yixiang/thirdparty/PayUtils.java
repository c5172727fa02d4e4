/*
 * Starts a WeChat payment from a server order result. The result's string form is parsed as JSON,
 * its fields are copied into a PayReq, and the request is sent through the WeChat SDK. The app id
 * is also saved in Hawk under "appid_wx".
 */
package com.alnorix.yixiang.thirdparty;

import android.content.Context;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayUtils {


    /**
     * 微信支付
     */
    public static void wxPay(Context context, Object result) {
        // A null result does nothing and shows no message.
        if (result != null) {
            Logger.d(result.toString());
            final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
            // This check runs before parsing, so if WeChat is missing the user only sees a toast
            // and the JSON is never read.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = JSON.parseObject(result.toString());
            Logger.d(result.toString());
            String appid = jsonObject.getString("appid");
            // The id is stored before registration, so it is kept even if registerApp fails.
            Hawk.put("appid_wx",appid);
            String partnerid = jsonObject.getString("partnerid");
            String prepayid = jsonObject.getString("prepayid");
            String packageValue = jsonObject.getString("package");
            String nonceValue = jsonObject.getString("noncestr");
            String timestapeValue = jsonObject.getString("timestamp");
            String signValue = jsonObject.getString("sign");
            // The request is sent only when registering this app id succeeds; if it fails, the
            // method returns silently.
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
