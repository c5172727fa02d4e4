// Stand-in for Alibaba Baichuan's AlibcTradeSDK: the trade service is absent here, so init reports failure.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.ali.auth.third.core.context.KernelContext;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static final int CODE_UNAVAILABLE = -1;

    private AlibcTradeSDK() {
    }

    /** Keeps the application's resources in KernelContext, then answers the callback at once. */
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        KernelContext.resources = application.getResources();
        callback.onFailure(CODE_UNAVAILABLE, "Alibc trade service is not available");
    }
}
