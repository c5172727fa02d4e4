/*
 * Handles the relation-ID lookup reply. An errno of 0 with a non-empty fRelationId goes on to the
 * activity's high-commission link request for the goods ID. An empty or missing ID instead clears
 * the clipboard and opens the Taobao login, and TaobaoLoginCallback reaches the activity through
 * this object. Any other errno, or a missing one, does nothing.
 */
package com.alnorix.yixiang.base

import com.orhanobut.logger.Logger
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.fastjson.JSON
import com.alnorix.yixiang.utils.ClipboardUtils
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

internal class RelationIdConsumer(val activity: BaseActivity, private val goodsId: String) :
    Consumer<ResponseBody> {

    override fun accept(response: ResponseBody) {
        val mResponseJson = response.string()
        Logger.d(mResponseJson)
        val jsonObject = JSON.parseObject(mResponseJson)
        val mCode = jsonObject.getInteger("errno") //0:成功
        if (mCode != null && mCode == 0) {
            val data = jsonObject.getJSONObject("data")
            val relationId = data.getString("fRelationId")
            if (relationId == null || relationId.isEmpty()) {
                Logger.d("123开始淘宝授权")
                ClipboardUtils.clearClipboard()
                val login = AlibcLogin.getInstance()
                val alibcLoginCallback = TaobaoLoginCallback(this, login)
                login.showLogin(alibcLoginCallback)
            } else {
                activity.getHighCommissionChainUrl(goodsId, relationId)
            }


        }

    }



}
