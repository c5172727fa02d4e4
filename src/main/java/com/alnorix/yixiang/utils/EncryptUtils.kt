/*
 * Builds request signatures. getSign adds a timestamp and the app key to the parameters, and
 * formatUrlMap joins them, sorted by key, into a key=value&... string. The configured secret is
 * then appended as key=, and md5Decode32 turns the result into lowercase hex MD5.
 */
package com.alnorix.yixiang.utils

import android.annotation.SuppressLint
import com.alnorix.yixiang.network.ApiService
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale

/**
 * 加密算法工具类
 */
object EncryptUtils {
    /*
           将字符串转换成MD5加密
     */
    private fun md5Decode32(content: String): String {
        var hash: ByteArray?
        try {
            // Hashes the UTF-8 bytes; if this fails, the method returns an empty string instead of
            // throwing.
            hash = MessageDigest.getInstance("MD5").digest(content.toByteArray(charset("UTF-8")))
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        val hex = StringBuffer()
        for (i in hash!!.indices) {
            // Each byte is masked to 0..255 and padded to two digits, e.g. 0x0A gives "a" and is
            // written as "0a", and -1 gives "ff", so 16 bytes always give 32 characters.
            if (Integer.toHexString(0xFF and hash[i].toInt()).length < 2) {
                hex.append("0").append(Integer.toHexString(0xFF and hash[i].toInt()))
            } else {
                hex.append(Integer.toHexString(0xFF and hash[i].toInt()))
            }
        }
        return hex.toString()
    }

    /**
     * 把数组所有元素排序，并按照“参数=参数值”的模式用“&”字符拼接成字符串
     *
     * @param paraMap 需要排序并参与字符拼接的参数组
     * @return 拼接后字符串
     */
    @SuppressLint("DefaultLocale")
    fun formatUrlMap(paraMap: Map<String, String>, urlEncode: Boolean, keyToLower: Boolean): String? {
        var buff = ""
        val infoIds = ArrayList(paraMap.entries)
        // 对所有传入参数按照字段名的 ASCII 码从小到大排序（字典序）
        infoIds.sortWith(Comparator<Map.Entry<String, String>> { (key), (key1) ->
            // 比较的是方法中参数的字典索引排序
            key.compareTo(key1)
        })
        try {
            /**
             * 构造签名键值对的格式
             */
            val buf = StringBuilder()
            for ((key, value1) in infoIds) {
                // Entries with an empty key are dropped, while empty values are kept; e.g. {b=2,
                // a=1, ""=x} gives "a=1&b=2".
                if (key.isNotEmpty()) {
                    var value = value1
                    if (urlEncode) {
                        value = URLEncoder.encode(value, "utf-8")// 进行urlencode转码
                    }
                    if (keyToLower) {
                        buf.append(key.lowercase(Locale.getDefault())).append("=").append(value)
                    } else {
                        buf.append(key).append("=").append(value)
                    }

                    buf.append("&")
                }
            }
            buff = buf.toString()
            if (buff.isNotEmpty()) {
                // Removes the trailing & added after the last pair; an empty result stays empty.
                buff = buff.substring(0, buff.length - 1)
            }
        } catch (e: java.lang.Exception) {
            // A failure while encoding returns null instead of a partial string.
            return null
        }

        return buff
    }

    /**
     * 生成sign
     */
    fun getSign(paramsOriginMap: HashMap<String, String>, time: String): String {
        // These writes go into the caller's map, so the map keeps timestamp and appKey afterwards.
        // They also replace any entries already under those keys before sorting.
        paramsOriginMap["timestamp"] = time
        paramsOriginMap["appKey"] = ApiService.config.apiKey
        // The key= pair is appended after sorting, so it always comes last; e.g. {id=5} signs
        // "appKey=…&id=5&timestamp=<time>&key=<secret>".
        val linkString = formatUrlMap(paramsOriginMap, false, false) + "&key=" + ApiService.config.apiSecret
        return md5Decode32(linkString)
    }

    fun handerParams() {

    }
}
