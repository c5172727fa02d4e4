package com.alnorix.yixiang.jsbridge

import android.Manifest
import androidx.fragment.app.Fragment
import c.e.b.f_2
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import pub.devrel.easypermissions.c_2

internal class CameraPermissionHandler(private val jsMethod: JsMethod) : WVJBWebView.c_2 {
    override fun a(o: Any?, callback: WVJBWebView.d_2?) {
        // The callback is stored before the permission check, so it is set on every path.
        jsMethod.callback = callback
        if (jsMethod.hasCameraPermission()) {
            f_2.a("hasCameraPermission")
            jsMethod.openCameraScanner()
        } else {
            f_2.a("请求权限")
            // isFragmentHost must be non-null. The request goes through the fragment when it hosts
            // the page, otherwise through the activity.
            if (jsMethod.isFragmentHost!!) {
                c_2.a(
                    jsMethod.fragment as Fragment,
                    jsMethod.getContext().getString(R.string.permission_camera),
                    123,
                    Manifest.permission.CAMERA
                )
            } else {
                c_2.a(
                    jsMethod.getActivity(),
                    jsMethod.getContext().getString(R.string.permission_camera),
                    123,
                    Manifest.permission.CAMERA
                )
            }
        }
    }
}
