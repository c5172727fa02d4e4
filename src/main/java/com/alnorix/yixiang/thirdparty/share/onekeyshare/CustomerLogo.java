/*
 * A plain holder that pairs an icon bitmap, a text label and a click listener, with public fields.
 */
package com.alnorix.yixiang.thirdparty.share.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
    /** 图标资源 */
    public Bitmap logo;
    /** 点击事件 */
    public View.OnClickListener listener;
    /** 文字标签 */
    public String label;
}
