package com.alnorix.yixiang.thirdparty

import android.net.Uri
import android.os.Environment

import j.a.a.a.b_2
import j.a.a.b.e_2
import j.a.a.b.n

import java.io.File

import org.devio.takephoto.app.a_2

object TakePhotoUtils {
    fun configTakePhotoOption(takePhoto: a_2,
                              isCorrect: Boolean, useOwnGallery: Boolean) {
        val builder = n.a_2()
        if (isCorrect) {
            builder.b(true)
        }
        if (useOwnGallery) {
            builder.a(true)
        }
        takePhoto.a(builder.a())
    }

    fun getCropOptions(cropHeight: String, cropWidth: String, isWithOwnCrop: Boolean, withWH: Boolean): j.a.a.b.b_2 {
        // Both sizes must be decimal integer strings. Empty or non-numeric input throws
        // NumberFormatException before any builder is made.
        val height = Integer.parseInt(cropHeight)
        val width = Integer.parseInt(cropWidth)
        val builder = j.a.a.b.b_2.a_2()
        // withWH decides which pair of builder setters gets width and height. The other pair stays
        // unset.
        if (withWH) {
            builder.a(width)
            builder.b(height)
        } else {
            builder.c(width)
            builder.d(height)
        }

        builder.a(isWithOwnCrop)
        return builder.a()
    }

    fun configCompress(takePhoto: a_2, compress: Boolean, enableCompressConfig: Boolean, compressConfigShowProgressBar: Boolean, compressConfigRational: Boolean) {
        // With compression off, a null config is passed and nothing below is parsed.
        if (!compress) {
            takePhoto.a(null, false)
            return
        }

        var config: b_2
        // Fixed limits: 102400 for size, and 800 by 800 for dimensions.
        val maxSize = Integer.parseInt("102400")
        val width = Integer.parseInt("800")
        val height = Integer.parseInt("800")
        if (enableCompressConfig) {
            val builder = b_2.a_2()
            builder.b(maxSize)
            // Passes the larger side. With both at 800 this is 800.
            builder.a(if (width >= height) width else height)
            builder.a(compressConfigRational)
            config = builder.a()
        } else {
            val builder = e_2.a_2()
            builder.a(height)
            builder.c(width)
            builder.b(maxSize)

            config = b_2.a(builder.a())
            config.a(compressConfigRational)
        }

        takePhoto.a(config, compressConfigShowProgressBar)
    }
    /**
     * Builds a path like <external storage>/temp/<current millis>.jpg. Two calls in the same
     * millisecond return the same file.
     */
    fun createOutPutUri(): Uri {
        val tempFile = File(Environment.getExternalStorageDirectory(),
                "/temp/" + System.currentTimeMillis() + ".jpg")
        // Creates the temp directory on first use.
        if (!tempFile.parentFile.exists()) {
            tempFile.parentFile.mkdirs()
        }
        return Uri.fromFile(tempFile)
    }

}
