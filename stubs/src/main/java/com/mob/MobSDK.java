// Stand-in for MobTech's MobSDK (the ShareSDK base), which cannot run here.
package com.mob;

import android.content.Context;

public class MobSDK {

    private MobSDK() {
    }

    /** The Mob service is absent here; the keys are not checked anywhere. */
    public static void init(Context context, String appKey, String appSecret) {
    }
}
