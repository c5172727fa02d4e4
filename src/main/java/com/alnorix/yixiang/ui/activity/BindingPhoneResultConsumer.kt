/*
 * Handles the server's reply to a phone binding request on BindingPhoneActivity. The body is read
 * as a string and parsed as JSON. On success it refreshes the bottom navigation, calls the home
 * fragment's web view handler "sensorslogin" and opens MainActivity with switchData set to index.
 * Otherwise it shows the server's data text as a toast.
 */
package com.alnorix.yixiang.ui.activity

import android.content.Intent
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alnorix.yixiang.MainActivity
import com.alnorix.yixiang.utils.refreshBottomNavigationView
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

class BindingPhoneResultConsumer(private val activity: BindingPhoneActivity) : Consumer<ResponseBody> {
    override fun accept(t: ResponseBody) {
        val result = t.string()
        Logger.d(result)
        val data = JSON.parseObject(result)
        val resultCode = data.getString("result")
        // Only a literal "success" result goes on; any other response shows the server's message.
        if (resultCode == "success") {
            refreshBottomNavigationView()

            val homeFragment = MainActivity.mHomeFragment
            homeFragment!!.webView.callHandler("sensorslogin")

            val mainIntent = Intent(activity, MainActivity::class.java)
            mainIntent.putExtra("switchData","index")
            activity.startActivity(mainIntent)
        } else {
            Toast.makeText(activity, data.getString("data"), Toast.LENGTH_SHORT).show()
        }
    }
}
