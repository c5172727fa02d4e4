/*
 * Base for share panel themes: a subclass draws the panel in showPlatformPage(), and show() only
 * delegates to it. The setters are package-private and final, so only code in this package fills
 * the fields, and they must all run before show().
 */
package com.alnorix.yixiang.thirdparty.share.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;

/**
 * Base of the share panel themes: holds what OnekeyShare collected and shares it to the platform
 * the theme's page picks.
 */
public abstract class OnekeyShareThemeImpl {
    protected HashMap<String, Object> shareParamsMap;
    protected ArrayList<CustomerLogo> customerLogos;
    protected boolean disableSSO;

    final void setShareParamsMap(HashMap<String, Object> shareParamsMap) {
        this.shareParamsMap = shareParamsMap;
    }

    final void setCustomerLogos(ArrayList<CustomerLogo> customerLogos) {
        this.customerLogos = customerLogos;
    }

    final void setDisableSSO(boolean disableSSO) {
        this.disableSSO = disableSSO;
    }

    final void show(Context context) {
        showPlatformPage(context);
    }

    /** 展示平台列表 */
    protected abstract void showPlatformPage(Context context);

    /** 用收集到的参数直接分享到平台 */
    protected final void shareSilently(Platform platform) {
        // Every share is sent as a web page, whatever was collected. Any key never set reads as
        // null, so skipping setSiteUrl leaves siteUrl null.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle((String) shareParamsMap.get("title"));
        sp.setTitleUrl((String) shareParamsMap.get("titleUrl"));
        sp.setText((String) shareParamsMap.get("text"));
        sp.setImageUrl((String) shareParamsMap.get("imageUrl"));
        sp.setUrl((String) shareParamsMap.get("url"));
        sp.setSiteUrl((String) shareParamsMap.get("siteUrl"));
        // The SSO flag is applied just before share(), so each share uses the current flag.
        platform.SSOSetting(disableSSO);
        platform.share(sp);
    }
}
