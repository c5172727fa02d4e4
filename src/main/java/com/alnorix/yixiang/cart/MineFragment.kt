/*
 * Shows the "mine" web page in an X5WebView and reloads that same page on request. The URL travels
 * through the arguments into onCreate(), which also registers with the default EventBus until
 * onDestroy() unregisters. A RefreshMineEvent reloads the page directly. Separately, a
 * companion-level refreshing flag set through setRefreshing() makes the next loadData() call
 * reload the page once.
 */
package com.alnorix.yixiang.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.orhanobut.logger.Logger

import com.blankj.utilcode.util.BarUtils
import com.alnorix.yixiang.R
import com.alnorix.yixiang.base.WebViewFragment
import com.alnorix.yixiang.event.RefreshMineEvent
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineFragment : WebViewFragment(), WebViewFragment.OnPageLoadListener {
    companion object {
        fun setRefreshing(refreshing: Boolean) {
            Companion.refreshing = refreshing
        }

        /**
         * This flag lives in the companion, so it is shared by every MineFragment instance rather
         * than held per fragment.
         */
        private var refreshing: Boolean = false

        fun newInstance(paramUrl: String): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            bundle.putString("paramUrl", paramUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var url: String? = null
    private var title: String? = null
    lateinit var webView:X5WebView
    private val fl_mine: FrameLayout get() = requireView().findViewById(R.id.fl_mine)

    /**
     * Undoes the EventBus register call made in onCreate(), before super runs.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    override fun onPageLoad(title: String?) {
        this.title = title
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val bundle1 = arguments
        if (bundle1 != null) {
            url = bundle1.getString("paramUrl")
        }
        EventBus.getDefault().register(this)
    }

    /**
     * webView is lateinit and set only in onViewCreated(); an event before that throws
     * UninitializedPropertyAccessException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshMineEvent(event: RefreshMineEvent) {
        Logger.d("onRefreshMineEvent"+title )
        // Unlike the other tabs, a refresh here reloads the URL taken from the arguments.
        startUrl(webView, url)
    }

    /**
     * Reloads at most once for each setRefreshing(true), because the flag is cleared before
     * loading. For example, setRefreshing(true) followed by two loadData() calls gives one reload.
     * If the flag is set and this runs before onViewCreated(), it throws on the unset webView.
     */
    override fun loadData() {
        if (refreshing) {
            refreshing = false
            startUrl(webView, url)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The top padding equals the status bar height, so the content starts below the bar.
        fl_mine.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        webView = view.findViewById(R.id.webView)
        initWebView(activity!!, webView, this)

        startUrl(webView, url)
    }


}
