/*
 * Carries location updates from LocationUtils to the web page. getLastKnownLocation puts longitude
 * and latitude into a fastjson JSONObject and passes it to JsMethod's stored callback through a,
 * then unregisters LocationUtils. onLocationChanged only logs the provider, coordinates, altitude,
 * time, and the country, address, locality and street that LocationUtils looks up from the
 * coordinates. Status changes are ignored.
 */
package com.alnorix.yixiang.jsbridge

import android.location.Location
import android.os.Bundle
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.alnorix.yixiang.utils.LocationUtils

class JsLocationListener(private val jsMethod: JsMethod) : LocationUtils.OnLocationChangeListener {

    override fun getLastKnownLocation(location: Location?) {
        // A null location throws here, before any callback is made.
        Log.e("xyh", "onLocationChanged: " + location!!.latitude)
        val json: MutableMap<String, Any> = JSONObject()
        json["longitude"] = location.longitude
        json["latitude"] = location.latitude
        // With no stored callback the coordinates are dropped and LocationUtils is not
        // unregistered.
        if (jsMethod.callback != null) {
            jsMethod.callback!!.a(json)
            LocationUtils.unregister()
        }
    }

    override fun onLocationChanged(location: Location?) {
        if (location == null) return
        Log.e("xyh", "定位方式：" + location.provider)
        Log.e("xyh", "纬度：" + location.latitude)
        Log.e("xyh", "经度：" + location.longitude)
        Log.e("xyh", "海拔：" + location.altitude)
        Log.e("xyh", "时间：" + location.time)
        Log.e(
            "xyh",
            "国家：" + LocationUtils.getCountryName(location.latitude, location.longitude)
        )
        Log.e(
            "xyh",
            "获取地理位置：" + LocationUtils.getAddress(location.latitude, location.longitude)!!
        )
        Log.e(
            "xyh",
            "所在地：" + LocationUtils.getLocality(location.latitude, location.longitude)
        )
        Log.e(
            "xyh",
            "所在街道：" + LocationUtils.getStreet(location.latitude, location.longitude)
        )
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
