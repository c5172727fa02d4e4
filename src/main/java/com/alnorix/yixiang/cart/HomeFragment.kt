/*
 * Hosts the home web page in an X5WebView, exposes a JavaScript bridge handler to it, and reloads
 * it when asked over EventBus. The URL goes into the arguments in newInstance(), and onCreate()
 * reads it and registers with the default EventBus. onViewCreated() makes the status bar
 * translucent, sets up the web view, registers the bridge handler and then loads the URL. A
 * RefreshHomeEvent reloads the home page and asks the host activity to check the grade, until
 * onDestroy() unregisters.
 */
package com.alnorix.yixiang.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.orhanobut.logger.Logger

import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.R
import com.alnorix.yixiang.base.WebViewFragment
import com.alnorix.yixiang.event.RefreshHomeEvent
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView

import qiu.niorgai.StatusBarCompat

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeFragment : WebViewFragment(), WebViewFragment.OnPageLoadListener {

    private var url: String? = null
    private var title: String? = null
    lateinit var webView:X5WebView

    /**
     * Undoes the EventBus register call made in onCreate(), before super runs.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    companion object {
        fun newInstance(paramUrl: String): HomeFragment {
            val fragment = HomeFragment()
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
            url = bundle1.getString("paramUrl")
        }
        // EventBus throws if the same subscriber registers twice, so this relies on onCreate()
        // running once per instance.
        EventBus.getDefault().register(this)
    }

    /**
     * Touches the lateinit webView, which is set only in onViewCreated(); an event arriving
     * earlier throws UninitializedPropertyAccessException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshHomeEvent(event: RefreshHomeEvent) {
        Logger.d("onRefreshHomeEvent" )
        // A refresh loads homePagePath, not the creation URL, then casts the host to MainActivity,
        // which throws ClassCastException under any other host.
        startUrl(webView, ApiService.config.homePagePath)
        (activity as MainActivity).checkGrade()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The status bar becomes translucent for the whole host activity, and unlike the other
        // tabs no top padding is added, so the page can draw beneath the bar.
        StatusBarCompat.translucentStatusBar(activity!!, true)
        webView = view.findViewById(R.id.webView)
        // context!! throws NullPointerException when the fragment is detached.
        initWebView(context!!, webView, this)
        // The handler is registered before startUrl() so that it is in place before the first page
        // loads.
        registerJsHandlers()
        startUrl(webView, url)
    }

    private fun registerJsHandlers() {
        // The page must call exactly "getPushRegistrationId". RegistrationIdHandler is a single
        // object, so every HomeFragment registers the same instance.
        webView.registerHandler("getPushRegistrationId", RegistrationIdHandler)
    }


}
