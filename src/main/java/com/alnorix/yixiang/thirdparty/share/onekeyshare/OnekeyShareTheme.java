/*
 * Maps integer codes to share themes. Each constant holds one ClassicTheme, built once when the
 * enum loads and handed out through getImpl.
 */
package com.alnorix.yixiang.thirdparty.share.onekeyshare;

import com.alnorix.yixiang.thirdparty.share.onekeyshare.themes.classic.ClassicTheme;

public enum OnekeyShareTheme {

    CLASSIC(0, new ClassicTheme());

    private final int value;
    private final ClassicTheme impl;

    private OnekeyShareTheme(int value, ClassicTheme impl) {
        this.value = value;
        this.impl = impl;
    }

    public OnekeyShareThemeImpl getImpl() {
        return impl;
    }

    public int getValue() {
        return value;
    }

    public static OnekeyShareTheme fromValue(int value) {
        OnekeyShareTheme[] enumArray = values();
        for (int i = 0, length = enumArray.length; i < length; i++) {
            if (enumArray[i].getValue() == value) {
                return enumArray[i];
            }
        }
        // An unknown code falls back to CLASSIC instead of null, so fromValue(5) returns CLASSIC.
        return CLASSIC;
    }

}
