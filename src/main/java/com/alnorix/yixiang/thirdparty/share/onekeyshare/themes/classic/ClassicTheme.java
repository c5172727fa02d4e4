/*
 * Shows the share panel as a four-column grid in an AlertDialog. The first five cells come from
 * the three parallel platform arrays, and the later cells come from customerLogos. A tap closes
 * the dialog, then either shares the collected parameters to that platform or runs the logo's
 * listener.
 */
package com.alnorix.yixiang.thirdparty.share.onekeyshare.themes.classic;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorix.yixiang.R;
import com.alnorix.yixiang.thirdparty.share.onekeyshare.CustomerLogo;
import com.alnorix.yixiang.thirdparty.share.onekeyshare.OnekeyShareThemeImpl;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The classic panel: a grid of the platforms followed by the customer logos. A platform cell shares
 * the collected parameters to it; a logo cell runs its listener.
 */
public class ClassicTheme extends OnekeyShareThemeImpl {
    /**
     * These three arrays must stay the same length and in the same order, because one position
     * indexes all three. PLATFORMS.length is the split point for every position check below.
     */
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    private static final int[] ICONS = {R.mipmap.share_wx, R.mipmap.share_wx_moment, R.mipmap.share_qq, R.mipmap.ic_qq_zone, R.mipmap.share_sina};
    private static final String[] LABELS = {"微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};

    @Override
    protected void showPlatformPage(final Context context) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // With two customer logos this gives 7 cells, laid out as 4 + 3 over two rows.
                // customerLogos must already be set, or this throws.
                return PLATFORMS.length + customerLogos.size();
            }

            @Override
            public Object getItem(int position) {
                // Position 6 maps to customerLogos.get(1).
                return position < PLATFORMS.length ? PLATFORMS[position] : customerLogos.get(position - PLATFORMS.length);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused, so each call builds a new cell.
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                ImageView icon = new ImageView(context);
                TextView label = new TextView(context);
                label.setGravity(Gravity.CENTER);
                if (position < PLATFORMS.length) {
                    icon.setImageResource(ICONS[position]);
                    label.setText(LABELS[position]);
                } else {
                    CustomerLogo logo = customerLogos.get(position - PLATFORMS.length);
                    icon.setImageBitmap(logo.logo);
                    label.setText(logo.label);
                }
                cell.addView(icon);
                cell.addView(label);
                return cell;
            }
        });
        // The dialog is built before the click listener so the listener can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(gridView).create();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes first in both branches.
                dialog.dismiss();
                if (position < PLATFORMS.length) {
                    // The platform is looked up by name and shared with the collected parameters,
                    // with no editing step.
                    shareSilently(ShareSDK.getPlatform(PLATFORMS[position]));
                } else {
                    // The listener receives the tapped grid cell as its view.
                    customerLogos.get(position - PLATFORMS.length).listener.onClick(view);
                }
            }
        });
        dialog.show();
    }
}
