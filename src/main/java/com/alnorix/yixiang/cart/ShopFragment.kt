/*
 * Hosts a tab page in an X5WebView. newInstance stores the start URL in the arguments, onCreate
 * reads it back and registers with EventBus, and onViewCreated pads the frame for the status bar,
 * sets up the web view through WebViewFragment.initWebView and loads the URL. Later, a
 * RefreshShopEvent posted from the JS bridge reloads the configured vip page instead. onPageLoad
 * only keeps the value it is given.
 */
package com.alnorix.yixiang.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.R
import com.alnorix.yixiang.ResourceIds
import com.alnorix.yixiang.base.WebViewFragment
import com.alnorix.yixiang.event.RefreshShopEvent
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopFragment :WebViewFragment(), WebViewFragment.OnPageLoadListener {


    private var paramUrl: String? = null
    private var sourceTag : String? = null
    lateinit var webView: X5WebView

    companion object {
        fun newInstance(paramUrl: String): ShopFragment {
            val fragment = ShopFragment()
            val bundle = Bundle()
            // The key "paramUrl" must match the one onCreate reads, or the fragment starts with a
            // null URL.
            bundle.putString("paramUrl", paramUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Pairs with the register call in onCreate; without it, EventBus keeps a reference to the
     * destroyed fragment and keeps delivering refresh events to it.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, paramUrl stays null and that null is what startUrl receives in
        // onViewCreated.
        arguments?.let {
            paramUrl = it.getString("paramUrl")
        }
        EventBus.getDefault().register(this)
    }
    /**
     * Runs on the main thread because it touches the web view and the host activity. It reloads
     * the configured shop URL, not paramUrl. It needs onViewCreated to have run first so webView
     * is set, and it needs a MainActivity host for the cast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshShopEvent(event: RefreshShopEvent) {
        Logger.d("onRefreshCartEvent")
        ApiService.config.vipPagePath.let {
            startUrl(webView,it)
        }

        (this.activity as MainActivity).checkGrade()

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The top padding equals the status bar height, so the page is not drawn under the status
        // bar.
        requireView().findViewById<FrameLayout>(ResourceIds.fl_shop).setPadding(
            0,
            com.blankj.utilcode.util.BarUtils.getStatusBarHeight(),0,0
            )

        webView = view.findViewById(R.id.webView)
        initWebView(this.activity!!, webView, this)
        startUrl(webView, paramUrl)

    }
    override fun onPageLoad(sourceTag: String?) {
        this.sourceTag = sourceTag
    }
}
