package com.alnorix.yixiang.jsbridge

import c.e.b.f_2
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.event.RefreshPageEvent
import com.alnorix.yixiang.utils.finishL2R
import org.greenrobot.eventbus.e_2

internal class FinishPageHandler(private val jsMethod: JsMethod) : WVJBWebView.c_2 {
    override fun a(o: Any?, callback: WVJBWebView.d_2?) {
        try {
            // A fragment-hosted page never closes the activity. The call is ignored.
            if (jsMethod.isFragmentHost!!) return
            f_2.a(o)
            // Only the trimmed payload "true" posts a refresh before closing. Any other value just
            // closes.
            if (o != null && o.toString().trim() == "true") {
                e_2.a().a(RefreshPageEvent())
                finishL2R(jsMethod.getActivity())
            } else {
                finishL2R(jsMethod.getActivity())
            }
        } catch (e: Exception) {
            // On any error, the activity is still finished, without the animated close.
            jsMethod.getActivity().finish()
            e.printStackTrace()
        }
    }

}
