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
import com.alnorix.yixiang.event.RefreshEntranceEvent
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EntranceFragment : WebViewFragment(), WebViewFragment.OnPageLoadListener {

    private var url: String? = null
    private var title: String? = null
    lateinit var webView:X5WebView
    private val fl_category: FrameLayout get() = requireView().findViewById(R.id.fl_category)

    /**
     * Undoes the EventBus register call made in onCreate(), before super runs.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    companion object {
        /**
         * The URL is stored under "paramUrl" and read back in onCreate(); both keys must match.
         */
        fun newInstance(paramUrl: String): EntranceFragment {
            val fragment = EntranceFragment()
            val bundle = Bundle()
            bundle.putString("paramUrl", paramUrl)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onPageLoad(title: String?) {
        this.title = title
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val bundle1 = arguments
        if (bundle1 != null) {
            // url stays null when the fragment has no arguments.
            url = bundle1.getString("paramUrl")
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Uses the lateinit webView, which is set only in onViewCreated(); an earlier event throws
     * UninitializedPropertyAccessException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEntranceEvent(event: RefreshEntranceEvent) {
        Logger.d("onRefreshEntranceEvent" )
        // A refresh loads brandPagePath rather than the URL passed to newInstance.
        startUrl(webView, ApiService.config.brandPagePath)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_category, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        webView = view.findViewById(R.id.webView)
        initWebView(activity!!, webView, this)
        fl_category.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        startUrl(webView, url)
    }


}
