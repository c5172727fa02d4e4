/*
 * Reads and clears the system clipboard through the application context, which is fetched again on
 * each call. Clearing replaces the primary clip with an empty plain-text clip rather than removing
 * it.
 */
package com.alnorix.yixiang.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * 剪切板工具类，使用Application的context
 */
object ClipboardUtils {

    private fun getClipboardManager(): ClipboardManager {
        return Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * 获取剪切板的文本，剪切板为空时返回null
     */
    fun getText(): CharSequence? {
        val clip = getClipboardManager().primaryClip
        if (clip != null && clip.itemCount > 0) {
            // coerceToText also turns non-text items such as URIs or intents into text.
            return clip.getItemAt(0).coerceToText(Utils.getApp())
        }
        return null
    }

    /**
     * 清空剪切板
     */
    fun clearClipboard() {
        getClipboardManager().setPrimaryClip(ClipData.newPlainText(null, ""))
    }
}
