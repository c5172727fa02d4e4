// Stand-in for Alibaba Baichuan's AlibcTrade: no Taobao client or trade service here, so every page open fails; nothing is ever bought.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    public static final int CODE_UNAVAILABLE = -1;

    /** The url of the last openByUrl call, for a test to inspect. */
    public static volatile String lastUrl;

    private AlibcTrade() {
    }

    public static void openByUrl(Activity activity, String pageName, String url, WebView webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> exParams, AlibcTradeCallback callback) {
        lastUrl = url;
        callback.onFailure(CODE_UNAVAILABLE, "Taobao is not installed and the trade service is not available");
    }
}
