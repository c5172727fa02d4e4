// Stand-in for the KernelContext of Alibaba's auth SDK; AlibcTradeSDK.asyncInit fills resources from the Application.
package com.ali.auth.third.core.context;

import android.content.res.Resources;

public class KernelContext {

    public static volatile Resources resources;

    private KernelContext() {
    }
}
