/*
 * On click, opens the goods' product page in WebViewActivity. It builds the URL from the
 * configured app host and the goods ID, and puts it with a style into a JSON string under the
 * "data" extra. It then starts the activity for a result with request code 200, plays a slide
 * transition and dismisses the host's dialog.
 */
package com.alnorix.yixiang.base

import android.content.Intent
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.alnorix.yixiang.R
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.ui.activity.WebViewActivity

internal class OpenProductPageListener(private val activity: BaseActivity, val goodsId: String) : View.OnClickListener {

    override fun onClick(v: View?) {
        val clickUrl = ApiService.config.appHost+ "/packageCps/product/index?goodsId=" + goodsId + "&isPush=1"
        val obj = JSONObject()
        val linkUrl = "NO"
        obj.put("url", clickUrl)
        if (linkUrl == "YES") {
            obj.put("style", "style02")
        }else{
            obj.put("style", "style02")
        }
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("data", obj.toString())
        activity.startActivityForResult(intent, 200)
        if (linkUrl == "YES") {
            activity.overridePendingTransition(R.anim.activity_enter_from_down, R.anim.activity_exit_to_up)
        }else{
            activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
        }
        // mDialog must be non-null here; the !! throws otherwise.
        activity.mDialog!!.dismiss()
    }

}
