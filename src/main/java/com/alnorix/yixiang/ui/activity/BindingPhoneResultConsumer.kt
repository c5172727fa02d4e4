package com.alnorix.yixiang.ui.activity

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.utils.refreshBottomNavigationView

class BindingPhoneResultConsumer(private val activity: BindingPhoneActivity) : d.a.d.d_2<h.S> {
    override fun accept(t: h.S) {
        val result = t.f()
        c.e.b.f_2.a(result)
        val data = JSON.parseObject(result)
        val resultCode = data.getString("result")
        // Only a literal "success" result goes on; any other response is only logged.
        if (resultCode == "success") {
            refreshBottomNavigationView()

            val homeFragment = MainActivity.homeFragment()
            // Throws if no home fragment is available, because the result is forced non-null.
            homeFragment!!.webView.callHandler("sensorslogin")

            val mainIntent = Intent(activity, MainActivity::class.java)
            mainIntent.putExtra("switchData","index")
            activity.startActivity(mainIntent)
        }
    }
}
