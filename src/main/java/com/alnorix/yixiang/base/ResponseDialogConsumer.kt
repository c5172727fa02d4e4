/*
 * Parses a reply whose code 0 means success. If data is missing and msg is present, msg is shown
 * as a short toast; otherwise the host activity opens its custom modal dialog with the data, which
 * is null when data and msg are both missing. Other codes do nothing.
 */
package com.alnorix.yixiang.base

import android.widget.Toast
import com.orhanobut.logger.Logger
import com.afollestad.materialdialogs.ModalDialog
import com.alibaba.fastjson.JSON
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

internal class ResponseDialogConsumer(val activity: BaseActivity) : Consumer<ResponseBody> {

    override fun accept(response: ResponseBody) {
        val mResponseJson = response.string()

        Logger.d(mResponseJson)
        val jsonObject = JSON.parseObject(mResponseJson)
        val mCode = jsonObject.getInteger("code") //0:成功
        if (mCode != null && mCode == 0) {
            val entry = jsonObject.getJSONObject("data")
            if (entry == null && jsonObject.getString("msg") != null) {
                val mErrorMsg = jsonObject.getString("msg")
                Toast.makeText(activity, mErrorMsg, Toast.LENGTH_SHORT).show()
            } else {
                activity.showCustomViewDialog(ModalDialog, entry)
            }

        }

    }


}
