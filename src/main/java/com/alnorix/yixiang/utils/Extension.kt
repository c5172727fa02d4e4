/*
 * Top-level helpers shared by screens. They format byte counts, turn relative paths into absolute
 * URLs on ApiService.config.appHost, copy text, open the store or a browser, and start or finish
 * activities with paired slide animations. The uid, skey and invitecode values are read from Hawk
 * and written as cookies for the .shop.example domain, and startUrl does this before it loads a
 * page into an X5WebView. When a page fails, showErrorPage and showErrorPageWeb put an error
 * layout in the web view's parent in place of the web view, and put the web view back on retry.
 * refreshBottomNavigationView posts five refresh events through the default EventBus.
 */
package com.alnorix.yixiang.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.NetworkUtils
import com.github.ybq.android.spinkit.SpinKitView
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebView
import com.alnorix.yixiang.R
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.event.RefreshCirclesEvent
import com.alnorix.yixiang.event.RefreshEntranceEvent
import com.alnorix.yixiang.event.RefreshHomeEvent
import com.alnorix.yixiang.event.RefreshMineEvent
import com.alnorix.yixiang.event.RefreshShopEvent
import com.alnorix.yixiang.ui.activity.WebViewActivity
import com.alnorix.yixiang.view.X5WebView

import org.greenrobot.eventbus.EventBus

import java.math.BigDecimal

/**
 * 字节数转换为M或K的字符串
 */
fun bytes2kb(bytes: Long): String {
    var retStr = ""

    val megaByte = BigDecimal(1024 * 1024)
    // The count is divided by 1048576 to two places, rounding up. For example, 1572864 bytes gives
    // 1.50, so the result is "1.5M". Exactly 1048576 bytes gives 1.00, which is not above 1, so it
    // falls through and yields "1024.0K".
    val megaByteCount = BigDecimal(bytes).divide(megaByte, 2, BigDecimal.ROUND_UP).toFloat()
    if (megaByteCount > 1) {
        retStr += megaByteCount.toString() + "M"
        return retStr
    }
    // Below the megabyte cutoff the value is in kilobytes, rounded up at two places. For example,
    // 1500 bytes is 1.4648…, which becomes "1.47K", and 0 bytes gives "0.0K".
    retStr += BigDecimal(bytes).divide(BigDecimal(1024), 2, BigDecimal.ROUND_UP).toFloat()
            .toString() + "K"
    return retStr
}

/**
 * 检查url
 */
fun checkIconUrl(imgUrl: String): String {
    var iconUrl = imgUrl

    // The "http" check matches anywhere in the string, not just at the start. A path that already
    // holds appHost is also left unchanged.
    if (!iconUrl.contains(ApiService.config.appHost) && !iconUrl.contains("http")) {
        iconUrl = if (iconUrl.startsWith("/")) {
            ApiService.config.appHost + iconUrl
        } else {
            ApiService.config.appHost + "/" + iconUrl
        }
    }

    return iconUrl
}

/**
 * Follows the same test as checkIconUrl but leaves the prefixing to generateUrl, so "img/a.png"
 * and "/img/a.png" both become appHost + "/img/a.png".
 */
fun checkUrl(url: String): String {
    var tempUrl = url
    if (!tempUrl.contains(ApiService.config.appHost) && !tempUrl.contains("http")) {
        tempUrl = generateUrl(tempUrl)
    }
    return tempUrl
}

/**
 * 复制内容到剪切板
 */
fun copyClipboard(context: Context, url: String) {
    // 得到剪贴板管理器
    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cmb.setPrimaryClip(ClipData.newPlainText("simple text", url))
    Toast.makeText(
        context,
        "已复制内容到剪切板",
        Toast.LENGTH_SHORT
    ).show()
}

// 不带参数点击返回按钮
fun finishL2R(activity: Activity) {
    activity.finish()
    // The transition is set right after finish() so this exit slides in from the left and out to
    // the right instead of using the default animation; finishU2D and the resultCode overload keep
    // the same order.
    activity.overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right)
}

fun finishU2D(activity: Activity) {
    activity.finish()
    activity.overridePendingTransition(R.anim.activity_enter_from_up, R.anim.activity_exit_to_down)
}

/**
 * Joins partUrl to appHost, adding a slash only when partUrl lacks a leading one. It never checks
 * for a host or scheme, so checkUrl and startUrl filter those out first. An empty partUrl yields
 * appHost + "/".
 */
fun generateUrl(partUrl: String): String {
    Logger.d("partUrl=" + partUrl)
    return if (partUrl.startsWith("/")) {
        Logger.d("if")
        ApiService.config.appHost + partUrl
    } else {
        Logger.d("else")
        ApiService.config.appHost + "/" + partUrl
    }
}

/**
 * 获取拼装好的uid和skey cookie字符串
 */
fun getAppendUid(context: Context, url: String): String? {
    // Builds the same uid and skey cookie strings that synchronousWebCookies sets, joined by ";".
    // For example, uid 7 and skey abc give
    // "uid=7;domain=.shop.example;path=/;skey=abc;domain=.shop.example;path=/".
    val uid = Hawk.get<Any>("uid") as String?
    val skey = Hawk.get<Any>("skey") as String?
    val invitecode = Hawk.get<Any>("invitecode") as String?
    val result: String
    // Returns null when url is empty or no uid is stored. A missing skey still produces
    // "skey=null", because string concatenation turns null into "null".
    if (TextUtils.isEmpty(url) || uid == null) return null
    val sb1 = StringBuilder()
    val sb2 = StringBuilder()
    sb1.append("uid=" + uid).append(String.format(";domain=%s", ".shop.example")).append(String.format(";path=%s", "/"))
    sb2.append("skey=" + skey).append(String.format(";domain=%s", ".shop.example")).append(String.format(";path=%s", "/"))
    result = sb1.toString() + ";" + sb2.toString()
    return result
}

/**
 * 跳转到手机应用商店中
 */
fun goToAppMarket(context: Context) {
    // If no installed app handles market: URIs, startActivity throws ActivityNotFoundException,
    // which lands in the catch and shows the R.string.market toast instead.
    try {
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // FLAG_ACTIVITY_NEW_TASK allows the start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(context, context.getString(R.string.market), Toast.LENGTH_SHORT).show()
        e.printStackTrace()
    }
}

/**
 * Opens WebViewActivity with {"url": url, "style": "style02"} as the "data" extra and the
 * right-to-left slide. The context must be an Activity or the cast throws ClassCastException.
 */
private fun jumpUrlOnly(context: Context, url: String) {
    val jsonObject = JSONObject()
    jsonObject.apply {
        put("url", url)
        put("style", "style02")
    }
    (context as Activity).newIntent<WebViewActivity>(jsonObject.toString(), "NO")
}

/**
 * Always starts T for a result with request code 200, carrying jsonStr under "data". An anim value
 * of "YES" picks the bottom-up slide, and any other value picks the right-to-left one.
 */
inline fun <reified T : Activity> Activity.newIntent(jsonStr: String, anim: String) {
    val intent = Intent(this, T::class.java).apply {
        putExtra("data", jsonStr)
    }
    this.startActivityForResult(intent, 200)
    if (anim == "YES") {
        this.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up)
    } else {
        this.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
    }
}

/**
 * Parse failures and missing handlers are only printed, so a bad link has no visible effect.
 */
fun openBrowser(context: Context, link: String) {
    try {
        val uri = Uri.parse(link)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun refreshBottomNavigationView() {
    // These are sent with post, not postSticky, so only subscribers registered at this moment
    // receive them.
    EventBus.getDefault().post(RefreshHomeEvent())
    EventBus.getDefault().post(RefreshEntranceEvent())
    EventBus.getDefault().post(RefreshShopEvent())
    EventBus.getDefault().post(RefreshCirclesEvent())
    EventBus.getDefault().post(RefreshMineEvent())
}

/**
 * mErrorView is local, so every call inflates a new error layout. On retry the page is restored
 * only if NetworkUtils reports a connection; with no network a tap does nothing.
 */
fun showErrorPage(view: WebView?, url: String, isSecondPage: Boolean) {
    Logger.d("显示加载错误页面")
    var mErrorView: View? = null
    // A web view without a parent cannot be swapped out, so the call only logs.
    if (view != null && view.parent != null) {
        if (mErrorView == null) {
            mErrorView = View.inflate(view.context, R.layout.network_not_connected, null)
        }
        val webParentView = view.parent as ViewGroup
        // Clearing the parent also detaches the web view itself, which is what allows the retry
        // handler to add it back.
        webParentView.removeAllViews()
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mErrorView!!.findViewById<Button>(R.id.refreshBtn).setOnClickListener {
            if (NetworkUtils.isConnected()) {
                // On a second page, retry reopens url in a new WebViewActivity and finishes the
                // current one. Otherwise the same web view goes back at index 0 and reloads url.
                if (isSecondPage) {
                    jumpUrlOnly(mErrorView!!.context, url)
                    (mErrorView!!.context as Activity).finish()
                } else {
                    webParentView.removeAllViews()
                    webParentView.addView(view, 0, layoutParams)
                    view.loadUrl(url)
                }
            }
        }
        webParentView.addView(mErrorView, 0, layoutParams)
    } else {
        Logger.d("return showErrorPage")
    }
}

/**
 * Does the same swap as the first-page path of showErrorPage, except that the parent is cast to
 * FrameLayout. A web view in any other container makes this throw ClassCastException.
 */
fun showErrorPageWeb(webView: WebView?, url: String) {
    Logger.d("显示加载错误页面")
    var errorView: View? = null
    if (webView != null && webView.parent != null) {
        if (errorView == null) {
            errorView = View.inflate(webView.context, R.layout.network_not_connected, null)
        }
        val webParentView = webView.parent as FrameLayout
        webParentView.removeAllViews()
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        errorView!!.findViewById<Button>(R.id.refreshBtn).setOnClickListener {
            if (NetworkUtils.isConnected()) {
                webParentView.removeAllViews()
                webParentView.addView(webView, 0, layoutParams)
                webView.loadUrl(url)
            }
        }
        webParentView.addView(errorView, 0, layoutParams)
    } else {
        Logger.d("return showErrorPage")
    }
}

fun showLoading(activity: Activity?, loadingView: SpinKitView?, isShow: Boolean) {
    // Does nothing if either argument is null.
    if (activity != null && loadingView != null) {
        if (isShow) {
            loadingView.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.GONE
        }
    }
}

/**
 * The toast is shown centered and also returned, so the caller can cancel it early.
 */
fun Context.showToasts(msg: String): Toast {
    val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
    return toast
}

inline fun <reified T : Activity> Activity.startActivity() {
    val intent = Intent(this, T::class.java)
    this.startActivity(intent)
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int) {
    val intent = Intent(this, T::class.java)
    this.startActivityForResult(intent, requestCode)
}

fun Activity.startActivityWithAnim(intent: Intent) {
    this.startActivity(intent)
    this.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
}

/**
 * A null link returns at once. Relative links are made absolute first so that the cookies are
 * written for the same URL that is then loaded, and they are written before loadUrl issues the
 * request.
 */
fun startUrl(webView: X5WebView, link: String?) {
    var s = link ?: return
    if (!s.contains(ApiService.config.appHost) && !s.contains("http")) {
        s = generateUrl(s)
    }

    synchronousWebCookies(webView.context!!, s)
    webView.loadUrl(s)
}

/**
 * 同步webView Cookies
 */
fun synchronousWebCookies(context: Context, url: String) {
    // Replaces every cookie in the X5 CookieManager with uid and skey scoped to .shop.example and
    // path /, plus popId=1, areaInfo={} and invitecode. If url is empty or no uid is stored,
    // nothing is changed.
    val uid = Hawk.get<Any>("uid") as String?
    val skey = Hawk.get<Any>("skey") as String?
    val invitecode = Hawk.get<Any>("invitecode") as String?
    if (TextUtils.isEmpty(url) || uid == null) return

    // Below API 21, CookieSyncManager must be created before the getInstance().sync() call at the
    // end.
    if (Build.VERSION.SDK_INT < 21) {
        CookieSyncManager.createInstance(context)
    }
    val cookieManager = CookieManager.getInstance()

    // 允许cookies
    cookieManager.setAcceptCookie(true)
    // 清除原有cookies
    cookieManager.removeSessionCookie()
    // Clearing first stops cookies from a previous login from remaining. A null skey or invitecode
    // is written as the text "null".
    cookieManager.removeAllCookie()
    val sb1 = StringBuilder()
    val sb2 = StringBuilder()
    sb1.append("uid=" + uid).append(String.format(";domain=%s", ".shop.example")).append(String.format(";path=%s", "/"))
    sb2.append("skey=" + skey).append(String.format(";domain=%s", ".shop.example")).append(String.format(";path=%s", "/"))
    cookieManager.setCookie(url, sb1.toString())
    cookieManager.setCookie(url, sb2.toString())
    cookieManager.setCookie(url, "popId=" + 1)
    cookieManager.setCookie(url, "areaInfo={}")
    cookieManager.setCookie(url, "invitecode=$invitecode")
    CookieSyncManager.getInstance().sync()
}

/**
 * Behaves exactly like startActivityForResult(requestCode): it starts T for a result.
 */
inline fun <reified T : Activity> Activity.startActivity(requestCode: Int) {
    val intent = Intent(this, T::class.java)
    this.startActivityForResult(intent, requestCode)
}

fun finishL2R(activity: Activity, resultCode: Int) {
    // The result code is set before finish() so that it reaches the caller's onActivityResult.
    activity.setResult(resultCode)
    activity.finish()
    activity.overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right)
}
