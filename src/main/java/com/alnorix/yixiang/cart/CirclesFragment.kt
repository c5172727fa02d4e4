/*
 * Shows a web page in an X5WebView and reloads it when asked over EventBus. newInstance() stores
 * the URL in the arguments, and onCreate() reads it back and registers the fragment with the
 * default EventBus. onViewCreated() then pads the layout below the status bar, sets up the web
 * view through the base class and loads that URL. A RefreshCirclesEvent is handled on the main
 * thread until onDestroy() unregisters the fragment.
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
import com.alnorix.yixiang.event.RefreshCirclesEvent
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CirclesFragment : WebViewFragment(), WebViewFragment.OnPageLoadListener {

    /**
     * Null when the fragment has no arguments or no "paramUrl" entry, and startUrl() then receives
     * null.
     */
    private var url: String? = null
    private var title: String? = null
    lateinit var webView:X5WebView
    /**
     * Looked up again on every access; requireView() throws IllegalStateException before
     * onCreateView() has returned or after the view is destroyed.
     */
    private val fl_circles: FrameLayout get() = requireView().findViewById(R.id.fl_circles)

    /**
     * Undoes the EventBus register call made in onCreate(), before super runs.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    companion object {
        /**
         * The URL travels in the arguments under "paramUrl", which onCreate() reads back.
         */
        fun newInstance(paramUrl: String): CirclesFragment {
            val fragment = CirclesFragment()
            val bundle = Bundle()
            bundle.putString("paramUrl", paramUrl)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Keeps only the most recent title passed in, and a null title replaces the previous one.
     */
    override fun onPageLoad(title: String?) {
        this.title = title
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val bundle1 = arguments
        if (bundle1 != null) {
            url = bundle1.getString("paramUrl")
        }
        // EventBus throws if the same subscriber registers twice, so this depends on onCreate()
        // running once per instance.
        EventBus.getDefault().register(this)
    }

    /**
     * webView is assigned only in onViewCreated(), so an event delivered before that throws
     * UninitializedPropertyAccessException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCirclesEvent(event: RefreshCirclesEvent) {
        Logger.d("onRefreshCirclesEvent" )
        // A refresh loads circlePagePath, not the URL this fragment was created with.
        startUrl(webView, ApiService.config.circlePagePath)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_circles, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The top padding equals the status bar height in pixels, so the content starts below the
        // bar.
        fl_circles.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        webView = view.findViewById(R.id.webView)
        // activity!! throws when the fragment is detached; the fragment itself is passed because
        // it implements OnPageLoadListener.
        initWebView(activity!!, webView, this)
        // Loads the creation URL every time the view is created, including when the view is
        // recreated.
        startUrl(webView, url)
    }


}
