package com.alnorix.yixiang.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import c.e.b.f_2

import com.blankj.utilcode.util.c_2
import com.alnorix.yixiang.R
import com.alnorix.yixiang.base.WebViewFragment
import com.alnorix.yixiang.event.RefreshEntranceEvent
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView

import kotlinx.android.synthetic.main.fragment_category.*

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.e_2
import org.greenrobot.eventbus.o

class CategoryFragment : WebViewFragment(), WebViewFragment.OnPageLoadListener {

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
         * The URL is stored under "paramUrl" and read back in c(); both keys must match.
         */
        fun newInstance(paramUrl: String): CategoryFragment {
            val fragment = CategoryFragment()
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
            // url stays null when the fragment has no arguments.
            url = bundle1.getString("paramUrl")
        }
        e_2.a().b(this)
    }

    /**
     * Uses the lateinit webView, which is set only in a(view, bundle); an earlier event throws
     * UninitializedPropertyAccessException.
     */
    @o(threadMode = ThreadMode.MAIN)
    fun onRefreshEntranceEvent(event: RefreshEntranceEvent) {
        f_2.a("onRefreshEntranceEvent" )
        // A refresh loads entranceUrl() rather than the URL passed to newInstance.
        startUrl(webView, ApiService.ApiUrls.entranceUrl())
    }

    override fun a(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_category, group, false)
    }

    override fun a(view: View, bundle: Bundle?) {
        super.a(view, bundle)
        webView = view.findViewById(R.id.webView)
        initWebView(b()!!, webView, this)
        fl_category.setPadding(0, c_2.a(), 0, 0)
        startUrl(webView, url)
    }


}
