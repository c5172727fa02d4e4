/*
 * Turns the JSON reply to an invite-code bind into stored session values and a next step for
 * InviteCodeActivity. fastjson parses the body, and errno 0 means success. On success, uid, skey
 * and invitecode are written to Hawk before the screen either finishes or shows a dialog. On any
 * other errno, errmsg is shown as a toast.
 */
package com.alnorix.yixiang.ui.activity

import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.fastjson.JSON
import com.alnorix.yixiang.R
import com.alnorix.yixiang.event.LoginRegisterEvent
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

/**
 * Handles the invite-code bind reply. isBind decides whether a successful bind finishes the
 * screen at once or first asks through a dialog.
 */
class InviteBindResultConsumer(
    internal val activity: InviteCodeActivity,
    internal val isBind: Boolean,
    internal val account: String
) : Consumer<ResponseBody> {
    /**
     * responseBody.string() reads the body once, so the parsed body must be reused rather than
     * read again.
     */
    override fun accept(responseBody: ResponseBody) {
        val body = responseBody.string()
        Logger.d(body)
        val jsonObject = JSON.parseObject(body)
        val code = jsonObject.getIntValue("errno")
        val msg = jsonObject.getString("errmsg")
        if (code == 0) {
            val userData = jsonObject.getJSONObject("data")
            // The values are stored before the event is posted, so listeners reading Hawk see the
            // new session.
            Hawk.put("uid", userData.getString("uid"))
            Hawk.put("skey", userData.getString("skey"))
            Hawk.put("invitecode", userData.getString("invitecode"))
            Logger.d(Hawk.count())
            if (isBind) {
                EventBus.getDefault().post(LoginRegisterEvent())
                activity.finish()
            } else {
                val dialog = MaterialDialog(activity)
                dialog.message(text = dialog.getContext().getString(R.string.bind_msg))
                // With both cancel paths disabled, the dialog closes only through its positive or
                // negative button, and each button has its own callback built with this consumer.
                dialog.cancelable(false)
                dialog.cancelOnTouchOutside(false)
                dialog.positiveButton(R.string.bind_confirm, click = AuthorizeDialogCallback(this))
                dialog.negativeButton(R.string.bind_cancel, click = LoginSuccessDialogCallback(this))
                dialog.show()
            }
        } else {
            // The toast is skipped when the activity is already finishing, so no message appears
            // over a closing screen.
            if (!activity.isFinishing) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
