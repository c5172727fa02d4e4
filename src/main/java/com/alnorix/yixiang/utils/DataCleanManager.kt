/*
 * Measures and clears the app's internal and external cache directories. The size is the sum of
 * the lengths of all files in both trees, with a missing external directory counting as zero.
 * Clearing deletes every child of both directories but keeps the directories themselves.
 */
package com.alnorix.yixiang.utils

import android.content.Context
import java.io.File

/**
 * 缓存大小的计算和清理（内部缓存和外部缓存）
 */
object DataCleanManager {

    /**
     * 获取缓存大小，例如"1.5M"
     */
    fun getTotalCacheSize(context: Context): String {
        return bytes2kb(getFolderSize(context.cacheDir) + getFolderSize(context.externalCacheDir))
    }

    /**
     * 清除缓存目录下的所有文件
     */
    fun clearAllCache(context: Context) {
        deleteChildren(context.cacheDir)
        deleteChildren(context.externalCacheDir)
    }

    private fun getFolderSize(dir: File?): Long {
        if (dir == null) return 0
        return dir.walkTopDown().filter { it.isFile }.map { it.length() }.sum()
    }

    private fun deleteChildren(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
