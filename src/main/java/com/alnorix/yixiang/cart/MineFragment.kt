package com.alnorix.yixiang.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import c.e.b.f_2

import com.blankj.utilcode.util.c_2
import com.alnorix.yixiang.R
import com.alnorix.yixiang.base.WebViewFragment
import com.alnorix.yixiang.event.RefreshMineEvent
import com.alnorix.yixiang.utils.startUrl
import com.alnorix.yixiang.view.X5WebView

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.e_2
import org.greenrobot.eventbus.o

class MineFragment : WebViewFragment(), WebViewFragment.OnPageLoadListener {
    companion object {
        /**
         * Only writes the shared flag; the value is kept across all MineFragment instances.
         */
        fun setRefreshing(refreshing: Boolean) {
            Companion.refreshing = refreshing
        }

        private var refreshing: Boolean = false

        fun newInstance(paramUrl: String): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            bundle.putString("paramUrl", paramUrl)
            fragment.m(bundle)
            return fragment
        }
    }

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
     * webView is lateinit and set only in a(view, bundle); an event before that throws
     * UninitializedPropertyAccessException.
     */
    @o(threadMode = ThreadMode.MAIN)
    fun onRefreshMineEvent(event: RefreshMineEvent) {
        // title is null until onPageLoad runs, and then it is logged as "null".
        f_2.a("onRefreshMineEvent"+title )
        // Unlike the other tabs, a refresh reloads the URL this fragment was created with.
        startUrl(webView, url)
    }

    override fun a(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine, group, false)
    }

    override fun a(view: View, bundle: Bundle?) {
        super.a(view, bundle)
        fl_mine.setPadding(0, c_2.a(), 0, 0)
        webView = view.findViewById(R.id.webView)
        initWebView(b()!!, webView, this)

        startUrl(webView, url)
    }


}
