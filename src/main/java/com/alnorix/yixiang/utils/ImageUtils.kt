/*
 * Converts files and bitmaps into forms the app can send or keep: a file becomes a Base64 string,
 * and bitmaps or downloaded images are written as quality-100 JPEGs named by the current time into
 * a folder on external storage, then registered with the system gallery through MediaStore.
 * downloadSaveToGallery loads a JSON array of image sources with Glide on a background thread,
 * then posts each result to the UI thread for the private drawable save. Each save step catches
 * and prints its own exceptions, so callers receive no error signal.
 */
package com.alnorix.yixiang.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.widget.Toast

import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.FileIOUtils

import com.bumptech.glide.Glide

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {
    /*文件转Base64字符串*/
    fun byteArray2Base64(file: File): String? {
        var base64: String? = null
        try {
            // Base64.DEFAULT wraps the output with line breaks. Null is returned only when an
            // IOException reaches this catch.
            base64 = Base64.encodeToString(FileIOUtils.readFile2BytesByStream(file), Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return base64
    }

    /**
     * Returns the file's absolute path even if writing or the gallery insert failed, because both
     * errors are only printed.
     */
    fun saveBitmapAndReturnPath(context: Context, bmp: Bitmap): String {
        val appDir = File(Environment.getExternalStorageDirectory(), "示例商城")//路径
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // Files are named by the current millisecond timestamp with a .jpg suffix.
        val fileName = System.currentTimeMillis().toString() + ".jpg"//文件名称
        val file = File(appDir, fileName)
        try {
            val fos = FileOutputStream(file)
            // JPEG has no alpha channel, so any transparency in the bitmap is lost at quality 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // 把文件插入到系统图库
        try {
            // insertImage adds the written file to the MediaStore images collection so it appears
            // in the gallery. It throws FileNotFoundException when the file is missing.
            MediaStore.Images.Media.insertImage(context.contentResolver,
                    file.absolutePath, fileName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return file.absolutePath

    }

    /**
     * Runs the same write-then-insert steps as saveBitmapAndReturnPath but returns nothing.
     */
    fun saveImageToGallery(context: Context, bmp: Bitmap) {
        val appDir = File(Environment.getExternalStorageDirectory(), "示例商城")//路径
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        val fileName = System.currentTimeMillis().toString() + ".jpg"//文件名称
        val file = File(appDir, fileName)
        try {
            val fos = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.contentResolver,
                    file.absolutePath, fileName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    /*
    * 自定义保存图片路径 drawable 来自url
    * */
    private fun saveImageToGallery(context: Context, drawable: Drawable) {
        // This drawable overload writes to the "slsc" folder, not the folder the public bitmap
        // savers use.
        val appDir = File(Environment.getExternalStorageDirectory(), "slsc")//路径
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        val fileName = System.currentTimeMillis().toString() + ".jpg"//文件名称
        val file = File(appDir, fileName)
        try {
            val fos = FileOutputStream(file)
            // The drawable is rendered into a bitmap by the utilcode helper before compression.
            val bmp = com.blankj.utilcode.util.ImageUtils.drawable2Bitmap(drawable)
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.contentResolver,
                    file.absolutePath, fileName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // The toast appears even when the save failed, and once per image when called from
        // downloadSaveToGallery.
        Toast.makeText(context, "已保存图片到相册", Toast.LENGTH_SHORT).show()
    }

    fun downloadSaveToGallery(context: Context, parseObject: JSONArray) {
        // future.get() blocks until Glide finishes, so loading runs on a new thread. Saving is
        // posted to the UI thread, which requires context to be an Activity.
        Thread(Runnable {
            val drawures = mutableListOf<Drawable>()
            // Every image is fetched at 500x500 before any is saved. An image that fails to load
            // is skipped, and an empty array saves nothing.
            parseObject.forEach {
                try {
                    val future = Glide.with(context)
                            .load(it)
                            .submit(500, 500)
                    val resource = future.get()
                    drawures.add(resource)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            drawures.forEach {
                (context as Activity).runOnUiThread(Runnable {
                    saveImageToGallery(context, it)
                })
            }
        }).start()
    }
}
