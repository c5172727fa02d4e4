/*
 * Answers a bridge request to scan with the camera. The callback is stored on JsMethod first so
 * the scanner can answer through it later. If the camera permission is already held, the scanner
 * opens at once; otherwise EasyPermissions asks for CAMERA with request code 123.
 */
package com.alnorix.yixiang.jsbridge

import android.Manifest
import androidx.fragment.app.Fragment
import com.orhanobut.logger.Logger
import com.gzsll.jsbridge.WVJBWebView
import com.alnorix.yixiang.R
import pub.devrel.easypermissions.EasyPermissions

internal class CameraPermissionHandler(private val jsMethod: JsMethod) : WVJBWebView.Handler {
    override fun handle(o: Any?, callback: WVJBWebView.ResponseCallback?) {
        jsMethod.callback = callback
        if (jsMethod.hasCameraPermission()) {
            Logger.d("hasCameraPermission")
            jsMethod.openCameraScanner()
        } else {
            Logger.d("请求权限")
            // The permission request goes through the fragment when JsMethod is hosted in one, and
            // through the activity otherwise; a null isFragmentHost throws here.
            if (jsMethod.isFragmentHost!!) {
                EasyPermissions.requestPermissions(
                    jsMethod.fragment as Fragment,
                    jsMethod.context.getString(R.string.permission_camera),
                    123,
                    Manifest.permission.CAMERA
                )
            } else {
                EasyPermissions.requestPermissions(
                    jsMethod.activity,
                    jsMethod.context.getString(R.string.permission_camera),
                    123,
                    Manifest.permission.CAMERA
                )
            }
        }
    }
}
