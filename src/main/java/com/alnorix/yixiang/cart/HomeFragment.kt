package com.alnorix.yixiang.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import c.e.b.f_2

import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.R
import com.alnorix.yixiang.base.WebViewFragment
import com.alnorix.yixiang.event.RefreshHomeEvent
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView

import k.a.a_2

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.e_2
import org.greenrobot.eventbus.o

class HomeFragment : WebViewFragment(), WebViewFragment.OnPageLoadListener {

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
        fun newInstance(paramUrl: String): HomeFragment {
            val fragment = HomeFragment()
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
     * Touches the lateinit webView, which is set only in a(view, bundle); an event arriving
     * earlier throws UninitializedPropertyAccessException.
     */
    @o(threadMode = ThreadMode.MAIN)
    fun onRefreshHomeEvent(event: RefreshHomeEvent) {
        f_2.a("onRefreshHomeEvent" )
        // A refresh loads homeUrl(), not the creation URL, then casts the host to MainActivity,
        // which throws ClassCastException under any other host.
        startUrl(webView, ApiService.ApiUrls.homeUrl())
        (b() as MainActivity).checkGrade()
    }

    override fun a(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, group, false)
    }

    override fun a(view: View, bundle: Bundle?) {
        super.a(view, bundle)
        a_2.a(b()!!, true)
        webView = view.findViewById(R.id.webView)
        initWebView(i()!!, webView, this)
        // Needs webView assigned first, and runs before startUrl so the handler exists before the
        // page starts loading.
        registerJsHandlers()
        startUrl(webView, url)
    }

    private fun registerJsHandlers() {
        webView.registerHandler("getPushRegistrationId", RegistrationIdHandler)
    }


}
