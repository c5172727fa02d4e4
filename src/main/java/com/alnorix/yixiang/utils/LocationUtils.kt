/*
 * Holds at most one location registration, kept in shared object state. register picks the best
 * enabled provider for fine accuracy at low power and stores the manager and the caller's
 * listener. It then requests updates through one private forwarding listener and reports the
 * provider's last known location, if there is one. unregister removes the updates and clears all
 * three fields. The geocoding helpers look up the first address for a point and fall back to null
 * or "unknown".
 */
package com.alnorix.yixiang.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.blankj.utilcode.util.Utils
import java.io.IOException
import java.util.Locale

/**
 * 定位工具类，使用Application的context
 */
object LocationUtils {

    private var locationManager: LocationManager? = null
    private var listener: OnLocationChangeListener? = null
    private var myLocationListener: MyLocationListener? = null

    /**
     * 注册定位监听：先回调最后一次已知的位置，之后回调位置更新。调用前需要定位权限。
     *
     * @param minTime 位置更新的最小间隔（毫秒）
     * @param minDistance 位置更新的最小距离（米）
     * @return 没有可用的定位方式时返回false
     */
    @SuppressLint("MissingPermission")
    fun register(minTime: Long, minDistance: Long, listener: OnLocationChangeListener): Boolean {
        val manager = Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.powerRequirement = Criteria.POWER_LOW
        // Returns false before any field is written, so an earlier registration stays in place
        // when no enabled provider matches.
        val provider = manager.getBestProvider(criteria, true) ?: return false
        locationManager = manager
        this.listener = listener
        // Reuses the forwarding listener already held, so unregister has a single listener to
        // remove.
        val locationListener = myLocationListener ?: MyLocationListener()
        myLocationListener = locationListener
        manager.requestLocationUpdates(provider, minTime, minDistance.toFloat(), locationListener)
        // The last known fix is delivered synchronously inside register, after updates have been
        // requested.
        val location = manager.getLastKnownLocation(provider)
        if (location != null) {
            listener.getLastKnownLocation(location)
        }
        return true
    }

    /**
     * 注销定位监听
     */
    fun unregister() {
        // Does nothing when nothing is registered; because every field is cleared, a repeated call
        // is a no-op.
        myLocationListener?.let { locationManager?.removeUpdates(it) }
        myLocationListener = null
        locationManager = null
        listener = null
    }

    /**
     * 根据经纬度获取地理位置，获取不到时返回null
     */
    fun getAddress(latitude: Double, longitude: Double): Address? {
        val geocoder = Geocoder(Utils.getApp(), Locale.getDefault())
        try {
            // Asks for at most one result. A null or empty list and an IOException both end in
            // null; an out-of-range latitude or longitude throws IllegalArgumentException, which
            // is not caught here.
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)
            if (addresses != null && addresses.isNotEmpty()) {
                return addresses[0]
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 根据经纬度获取所在国家
     */
    fun getCountryName(latitude: Double, longitude: Double): String {
        return getAddress(latitude, longitude)?.countryName ?: "unknown"
    }

    /**
     * 根据经纬度获取所在地
     */
    fun getLocality(latitude: Double, longitude: Double): String {
        return getAddress(latitude, longitude)?.locality ?: "unknown"
    }

    /**
     * 根据经纬度获取所在街道
     */
    fun getStreet(latitude: Double, longitude: Double): String {
        // Falls back to "unknown" when the address has no line at index 0.
        return getAddress(latitude, longitude)?.getAddressLine(0) ?: "unknown"
    }

    private class MyLocationListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Reads the object's current listener, so after unregister any late update is dropped.
            listener?.onLocationChanged(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            listener?.onStatusChanged(provider, status, extras)
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    interface OnLocationChangeListener {
        /**
         * 最后一次已知的位置
         */
        fun getLastKnownLocation(location: Location?)

        /**
         * 位置更新
         */
        fun onLocationChanged(location: Location?)

        fun onStatusChanged(provider: String?, status: Int, extras: Bundle?)
    }
}
