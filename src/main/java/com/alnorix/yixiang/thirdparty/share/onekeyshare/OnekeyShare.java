/*
 * Collects share settings into a string-keyed map and extra panel buttons into a list, then on
 * show() passes both, plus the SSO flag, to the classic theme, which shows the platform grid.
 * Setters can run in any order before show(). A repeated setter replaces the earlier value for its
 * key, while setCustomerLogo appends one more button.
 */
package com.alnorix.yixiang.thirdparty.share.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The share panel: collects the share parameters and the extra buttons, then shows the platforms
 * to pick from.
 */
public class OnekeyShare {
    /**
     * The theme reads back "title", "titleUrl", "text", "imageUrl", "url" and "siteUrl", so these
     * keys must match the theme's spelling exactly.
     */
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    /**
     * Insertion order is display order: the buttons follow the five platform cells.
     */
    private final ArrayList<CustomerLogo> customers = new ArrayList<CustomerLogo>();
    /**
     * Stays false unless disableSSOWhenAuthorize() runs; the theme passes it to SSOSetting at
     * share time.
     */
    private boolean disableSSO;

    /** 标题，QQ和QQ空间、微信使用 */
    public void setTitle(String title) {
        params.put("title", title);
    }

    /** 标题的链接，QQ和QQ空间使用 */
    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    /** 分享文本 */
    public void setText(String text) {
        params.put("text", text);
    }

    /** 网络图片的url */
    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    /** 网页链接，微信使用 */
    public void setUrl(String url) {
        params.put("url", url);
    }

    /** 分享此内容的网站地址，QQ空间使用 */
    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    /** 是否直接分享（不进入编辑页） */
    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    /** 在分享面板末尾添加一个自定义按钮 */
    public void setCustomerLogo(Bitmap logo, String label, OnClickListener listener) {
        CustomerLogo customerLogo = new CustomerLogo();
        customerLogo.logo = logo;
        customerLogo.label = label;
        customerLogo.listener = listener;
        // Two calls give two buttons, at grid positions 5 and 6.
        customers.add(customerLogo);
    }

    /** 授权时不使用客户端（SSO） */
    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void show(Context context) {
        OnekeyShareThemeImpl themeImpl = OnekeyShareTheme.CLASSIC.getImpl();
        // The theme stores these same map and list objects, not copies.
        themeImpl.setShareParamsMap(params);
        themeImpl.setCustomerLogos(customers);
        themeImpl.setDisableSSO(disableSSO);
        themeImpl.show(context);
    }
}
