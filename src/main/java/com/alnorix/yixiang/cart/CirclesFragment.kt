package com.alnorix.yixiang.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import c.e.b.f_2

import com.blankj.utilcode.util.c_2
import com.alnorix.yixiang.R
import com.alnorix.yixiang.base.WebViewFragment
import com.alnorix.yixiang.event.RefreshCirclesEvent
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView

import kotlinx.android.synthetic.main.fragment_circles.*

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.e_2
import org.greenrobot.eventbus.o

class CirclesFragment : WebViewFragment(), WebViewFragment.OnPageLoadListener {

    private var url: String? = null
    private var title: String? = null
    lateinit var webView:X5WebView

    /**
     * Undoes the e_2.a().b(this) call made in c(), before super runs.
     */
    override fun L() {
        e_2.a().c(this)
        super.L()
    }
    companion object {
        /**
         * The URL travels in the arguments under "paramUrl", which c() reads back.
         */
        fun newInstance(paramUrl: String): CirclesFragment {
            val fragment = CirclesFragment()
            val bundle = Bundle()
            bundle.putString("paramUrl", paramUrl)
            fragment.m(bundle)
            return fragment
        }
    }
    override fun onPageLoad(title: String?) {
        this.title = title
    }

    override fun c(bundle: Bundle?) {
        super.c(bundle)
        val bundle1 = g()
        if (bundle1 != null) {
            // url stays null when no arguments were set.
            url = bundle1.getString("paramUrl")
        }
        e_2.a().b(this)
    }

    /**
     * webView is assigned only in a(view, bundle), so an event delivered before that throws
     * UninitializedPropertyAccessException.
     */
    @o(threadMode = ThreadMode.MAIN)
    fun onRefreshCirclesEvent(event: RefreshCirclesEvent) {
        f_2.a("onRefreshCirclesEvent" )
        // A refresh loads circlesUrl(), not the URL this fragment was created with.
        startUrl(webView, ApiService.ApiUrls.circlesUrl())
    }

    override fun a(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_circles, group, false)
    }

    override fun a(view: View, bundle: Bundle?) {
        super.a(view, bundle)
        fl_circles.setPadding(0, c_2.a(), 0, 0)
        webView = view.findViewById(R.id.webView)
        initWebView(b()!!, webView, this)
        startUrl(webView, url)
    }


}
