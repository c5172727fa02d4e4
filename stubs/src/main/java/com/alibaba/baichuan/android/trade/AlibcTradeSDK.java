// Stand-in for Alibaba Baichuan's AlibcTradeSDK: the trade service is absent here, so init reports failure unless a test sets testInitSucceeds.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.ali.auth.third.core.context.KernelContext;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static final int CODE_UNAVAILABLE = -1;

    /** Test hook, never set by app code: true makes asyncInit report onSuccess instead of onFailure. */
    public static volatile boolean testInitSucceeds;

    private AlibcTradeSDK() {
    }

    /** Keeps the application's resources in KernelContext, then answers the callback at once. */
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        KernelContext.resources = application.getResources();
        if (testInitSucceeds) {
            callback.onSuccess();
        } else {
            callback.onFailure(CODE_UNAVAILABLE, "Alibc trade service is not available");
        }
    }
}
