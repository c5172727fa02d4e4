/*
 * Turns a JSON share request from the page into a four-item bottom sheet: WeChat, Moments, QQ and
 * QQ Zone. When the user taps an item, it runs the action chosen by the item's index together with
 * the request's "type". handle() only parses the request and shows the sheet; every share and
 * every answer to the JS callback happens later, in the grid-item lambda. A single image goes
 * straight to a platform share class wrapped in a ShareCallback. Several images go through
 * ShareManager or are saved to the gallery. Types 3 and 4 hand the raw request to a share activity
 * whose static listener receives the result.
 */
package com.alnorix.yixiang.jsbridge

import android.content.Intent
import com.orhanobut.logger.Logger
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BasicGridItem
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.gridItems
import com.alibaba.fastjson.JSON
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.thirdparty.share.ShareInviteFriendsActivity
import com.alnorix.yixiang.thirdparty.share.ShareManager
import com.alnorix.yixiang.thirdparty.share.ShareYPosterActivity
import com.alnorix.yixiang.thirdparty.share.qq.QQShare
import com.alnorix.yixiang.thirdparty.share.qq.QQZoneShare
import com.alnorix.yixiang.thirdparty.share.wechat.friends.WechatShare
import com.alnorix.yixiang.thirdparty.share.wechat.moments.WechatMomentsShare
import com.alnorix.yixiang.utils.DownloadVideo
import com.alnorix.yixiang.utils.ImageUtils
import pub.devrel.easypermissions.EasyPermissions

/**
 * jsMethod supplies the context, the hosting activity, the storage permission check and the JS
 * helper that the branches below rely on.
 */
internal class ShareHandler(
    private val jsMethod: JsMethod
) : WVJBWebView.Handler {

    override fun handle(data: Any?, callback: WVJBWebView.ResponseCallback?) {
        try {
            Logger.d(data.toString())
            // The payload is read as JSON text. A parse failure lands in the catch below, so no
            // sheet is shown and the page gets no answer.
            val parseObject = JSON.parseObject(data.toString())
            // This is null when the request has no "imgList". The raw array is kept as well,
            // because the Moments and QQ Zone branches pass it, not imgList, to the gallery
            // download.
            val image = parseObject.getJSONArray("imgList")
            var imgList: List<String> = emptyList()
            if (image != null) {
                // Copies the JSON array into a List<String>. When "imgList" is absent it stays
                // empty, so the "2" branches do nothing.
                imgList = JSON.parseArray(image.toJSONString(), String::class.java)
            }
            // "1" downloads a video, "2" shares images, "3" opens ShareYPosterActivity and "4"
            // opens ShareInviteFriendsActivity. Any other value, including a missing type, matches
            // no branch in the lambda.
            val type = parseObject.getString("type")
            val list = listOf(
                BasicGridItem(R.mipmap.ic_wechat, "微信"),
                BasicGridItem(R.mipmap.share_wx_moment, "朋友圈"),
                BasicGridItem(R.mipmap.ic_qq, "QQ"),
                BasicGridItem(R.mipmap.ic_qq_zone, "QQ空间")
            )
            // Shared by the four single-image branches. Types 3 and 4 instead build their own
            // ShareCallback around the activity rather than the context.
            val shareCallback = JsMethod.ShareCallback(jsMethod.context, callback)
            // Used only when more than one image goes to WeChat or QQ and storage permission is
            // already held.
            val manager = ShareManager(jsMethod.context)
            // A bottom-sheet dialog sized to its content. It is set up here but shown only as the
            // last step of handle().
            val dialog = MaterialDialog(jsMethod.context, BottomSheet(LayoutMode.WRAP_CONTENT))
            // The index follows the order of list: 0 WechatShare, 1 WechatMomentsShare, 2 QQShare,
            // 3 QQZoneShare. Reordering list requires reordering these branches. This lambda runs
            // after handle() has returned, so the surrounding try/catch does not cover it.
            dialog.gridItems(list) { _, index, item ->
                    Logger.d("123123=" + index + item)
                    // The index can only be 0 to 3 because list has four items, so no else branch
                    // is needed. Each index repeats the same four-way switch on type.
                    when (index) {
                        // WeChat friends. The share activities receive the target name "weChat".
                        0 -> {
                            // If type matches no branch, the tap does nothing and the page is
                            // never answered.
                            when (type) {
                                "1" -> {
                                    // Type 1 ignores the chosen platform: every index downloads
                                    // videoUrl through DownloadVideo with the JS helper and the
                                    // callback, and the callback must not be null.
                                    DownloadVideo.downMp4(
                                        dialog.context,
                                        parseObject.getString("videoUrl"),
                                        JsMethod.getJsHelperFor(jsMethod),
                                        callback!!
                                    )
                                }
                                "2" -> {
                                    // Exactly one image is shared straight to WeChat with
                                    // shareCallback. An empty list fails both tests, so nothing
                                    // happens and no answer is sent.
                                    if (imgList!!.size == 1) {
                                        WechatShare(dialog.context).shareImageSingle(
                                            imgList[0].toString(),
                                            shareCallback
                                        )
                                    } else if (imgList!!.size > 1) {
                                        // Several images go to WeChat when storage may be written;
                                        // otherwise only the permission is asked for, as for QQ.
                                        if (jsMethod.hasStoragePermission()) {
                                            // ShareManager receives the whole imgList, the
                                            // platform name "wechat" and the raw callback, not
                                            // shareCallback.
                                            manager.setShareImage(
                                                0,
                                                imgList,
                                                "",
                                                "wechat",
                                                callback
                                            )
                                        } else {
                                            // Nothing here retries the share after the grant, and
                                            // the callback is not answered on this path.
                                            EasyPermissions.requestPermissions(
                                                JsMethod.getActivityFor(jsMethod),
                                                dialog.context.getString(R.string.permission_storage),
                                                JsMethod.RC_STORAGE,
                                                *JsMethod.storagePermissions
                                            )
                                        }
                                    }
                                }
                                "3" -> {
                                    // The listener lives in a static field of
                                    // ShareYPosterActivity, so whichever share set it last owns
                                    // it.
                                    ShareYPosterActivity.listener = (
                                        JsMethod.ShareCallback(
                                            JsMethod.getActivityFor(jsMethod),
                                            callback
                                        )
                                    )
                                    // The intent carries the untouched payload string as "data"
                                    // and the target name as "type".
                                    val intent = Intent(
                                        JsMethod.getActivityFor(jsMethod),
                                        ShareYPosterActivity::class.java
                                    )
                                    intent.putExtra("data", data.toString())
                                    intent.putExtra("type", "weChat")
                                    JsMethod.getActivityFor(jsMethod).startActivity(intent)
                                    // The page hears "onComplete" as soon as the activity is
                                    // started, before any share has happened. Later results reach
                                    // the listener, which also wraps callback.
                                    callback?.a("onComplete")
                                }
                                "4" -> {

                                    // Same pattern as type 3, but with ShareInviteFriendsActivity,
                                    // which also keeps its listener in a static field.
                                    ShareInviteFriendsActivity.listener = (
                                        JsMethod.ShareCallback(
                                            JsMethod.getActivityFor(jsMethod),
                                            callback
                                        )
                                    )
                                    val intent = Intent(
                                        JsMethod.getActivityFor(jsMethod),
                                        ShareInviteFriendsActivity::class.java
                                    )
                                    intent.putExtra("data", data.toString())
                                    intent.putExtra("type", "weChat")
                                    JsMethod.getActivityFor(jsMethod).startActivity(intent)
                                    callback?.a("onComplete")
                                }
                            }
                        }
                        // WeChat Moments. The share activities receive the target name
                        // "weChatMoment".
                        1 -> {
                            when (type) {
                                "1" -> {
                                    // The same video download as under index 0.
                                    DownloadVideo.downMp4(
                                        dialog.context,
                                        parseObject.getString("videoUrl"),
                                        JsMethod.getJsHelperFor(jsMethod),
                                        callback!!
                                    )
                                }
                                "2" -> {
                                    // A single image goes to WechatMomentsShare with a null first
                                    // argument and shareCallback.
                                    if (imgList!!.size == 1) {
                                        WechatMomentsShare().shareImage(
                                            null,
                                            imgList[0].toString(), shareCallback
                                        )
                                    } else if (imgList!!.size > 1) {
                                        // Several images are saved to the gallery from the raw
                                        // JSON array. No share call is made on this path.
                                        ImageUtils.downloadSaveToGallery(
                                            JsMethod.getActivityFor(jsMethod),
                                            image
                                        )
                                        // ShowDialogRunnable is posted to the UI thread with
                                        // jsMethod and callback. Any answer to the page on this
                                        // path is left to it.
                                        JsMethod.getActivityFor(jsMethod).runOnUiThread(ShowDialogRunnable(jsMethod, callback))
                                    }
                                }
                                "3" -> {
                                    Logger.d("123123dantu")
                                    ShareYPosterActivity.listener = (
                                        JsMethod.ShareCallback(
                                            JsMethod.getActivityFor(jsMethod),
                                            callback
                                        )
                                    )
                                    val intent =
                                        Intent(
                                            JsMethod.getActivityFor(jsMethod),
                                            ShareYPosterActivity::class.java
                                        )
                                    intent.putExtra("data", data.toString())
                                    intent.putExtra("type", "weChatMoment")
                                    JsMethod.getActivityFor(jsMethod).startActivity(intent)
                                    // Answered at once, as in the WeChat branch.
                                    callback?.a("onComplete")
                                }
                                "4" -> {
                                    ShareInviteFriendsActivity.listener = (
                                        JsMethod.ShareCallback(
                                            JsMethod.getActivityFor(jsMethod),
                                            callback
                                        )
                                    )
                                    val intent =
                                        Intent(
                                            JsMethod.getActivityFor(jsMethod),
                                            ShareInviteFriendsActivity::class.java
                                        )
                                    intent.putExtra("data", data.toString())
                                    intent.putExtra("type", "weChatMoment")
                                    JsMethod.getActivityFor(jsMethod).startActivity(intent)
                                    callback?.a("onComplete")
                                }
                            }
                        }
                        // QQ mirrors the WeChat branch, with "qq" as the target name.
                        2 -> {
                            when (type) {
                                "1" -> {
                                    DownloadVideo.downMp4(
                                        dialog.context,
                                        parseObject.getString("videoUrl"),
                                        JsMethod.getJsHelperFor(jsMethod),
                                        callback!!
                                    )
                                }
                                "2" -> {
                                    // One image goes to QQShare directly. Several images need
                                    // storage permission, and then ShareManager shares the whole
                                    // list under "qq".
                                    if (imgList!!.size == 1) {
                                        QQShare().shareImage(imgList[0], shareCallback)
                                    } else if (imgList!!.size > 1) {
                                        if (jsMethod.hasStoragePermission()) {
                                            manager.setShareImage(0, imgList, "", "qq", callback)
                                        } else {
                                            // Request code RC_STORAGE; the result goes to the activity, not
                                            // to this handler.
                                            EasyPermissions.requestPermissions(
                                                JsMethod.getActivityFor(jsMethod),
                                                dialog.context.getString(R.string.permission_storage),
                                                JsMethod.RC_STORAGE,
                                                *JsMethod.storagePermissions
                                            )
                                        }
                                    }
                                }
                                "3" -> {
                                    ShareYPosterActivity.listener = (
                                        JsMethod.ShareCallback(
                                            JsMethod.getActivityFor(jsMethod),
                                            callback
                                        )
                                    )
                                    val intent = Intent(
                                        JsMethod.getActivityFor(jsMethod),
                                        ShareYPosterActivity::class.java
                                    )
                                    intent.putExtra("data", data.toString())
                                    intent.putExtra("type", "qq")
                                    JsMethod.getActivityFor(jsMethod).startActivity(intent)
                                    callback?.a("onComplete")
                                }
                                "4" -> {

                                    // The invite-friends share for QQ, registered the same way as
                                    // the poster share.
                                    ShareInviteFriendsActivity.listener = (
                                        JsMethod.ShareCallback(
                                            JsMethod.getActivityFor(jsMethod),
                                            callback
                                        )
                                    )
                                    val intent = Intent(
                                        JsMethod.getActivityFor(jsMethod),
                                        ShareInviteFriendsActivity::class.java
                                    )
                                    intent.putExtra("data", data.toString())
                                    intent.putExtra("type", "qq")
                                    JsMethod.getActivityFor(jsMethod).startActivity(intent)
                                    callback?.a("onComplete")
                                }
                            }
                        }
                        // QQ Zone, with target name "qqZone". Several images are not shared here;
                        // they are saved to the gallery and a prompt is shown.
                        3 -> {
                            when (type) {
                                "1" -> {
                                    DownloadVideo.downMp4(
                                        dialog.context,
                                        parseObject.getString("videoUrl"),
                                        JsMethod.getJsHelperFor(jsMethod),
                                        callback!!
                                    )
                                }
                                "2" -> {
                                    // One image goes straight to QQZoneShare with shareCallback.
                                    if (imgList!!.size == 1) {
                                        QQZoneShare().shareImage(imgList[0], shareCallback)
                                    } else if (imgList!!.size > 1) {
                                        // Saves the images from the raw array. The dialog that
                                        // follows is only a prompt and carries no share action.
                                        ImageUtils.downloadSaveToGallery(
                                            JsMethod.getActivityFor(jsMethod),
                                            image
                                        )
                                        // Built on the activity rather than on dialog.context. Its
                                        // positive button sets only a label, with no click action
                                        // attached.
                                        MaterialDialog(
                                            JsMethod.getActivityFor(jsMethod)
                                        ).show {
                                            title(text = context.getString(R.string.prompt))
                                            message(text = context.getString(R.string.qq_zone_friends))

                                            positiveButton(R.string.agree)
                                            // This runs while the dialog is being built, so
                                            // "onComplete" is sent before the user reads or
                                            // confirms the prompt.
                                            callback?.a("onComplete")
                                        }
                                    }
                                }
                                "3" -> {

                                    // The poster share for QQ Zone, registered like the others.
                                    ShareYPosterActivity.listener = (
                                        JsMethod.ShareCallback(
                                            JsMethod.getActivityFor(jsMethod),
                                            callback
                                        )
                                    )
                                    val intent = Intent(
                                        JsMethod.getActivityFor(jsMethod),
                                        ShareYPosterActivity::class.java
                                    )
                                    intent.putExtra("data", data.toString())
                                    intent.putExtra("type", "qqZone")
                                    JsMethod.getActivityFor(jsMethod).startActivity(intent)
                                    // This branch dereferences callback with !!, so a null
                                    // callback throws here, after the activity has already been
                                    // started.
                                    callback!!.a("onComplete")
                                }
                                "4" -> {
                                    ShareInviteFriendsActivity.listener = (
                                        JsMethod.ShareCallback(
                                            JsMethod.getActivityFor(jsMethod),
                                            callback
                                        )
                                    )
                                    val intent = Intent(
                                        JsMethod.getActivityFor(jsMethod),
                                        ShareInviteFriendsActivity::class.java
                                    )
                                    intent.putExtra("data", data.toString())
                                    intent.putExtra("type", "qqZone")
                                    JsMethod.getActivityFor(jsMethod).startActivity(intent)
                                    // The same !! call as in type 3, so a null callback throws
                                    // after the activity starts.
                                    callback!!.a("onComplete")
                                }
                            }
                        }
                    }
                }
            // Showing the sheet is the last step of handle(). Until the user taps an item, nothing
            // is shared and the page gets no answer.
            dialog.show()
        } catch (e: Exception) {
            // The error is printed and swallowed, so the page gets no answer and no sheet appears.
            e.printStackTrace()
        }
    }
}
