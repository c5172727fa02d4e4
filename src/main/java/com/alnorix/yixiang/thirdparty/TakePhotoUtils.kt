/*
 * Builds settings for the TakePhoto picker: general options, crop options parsed from string
 * sizes, compression settings and a file URI for captured photos. configTakePhotoOption and
 * configCompress apply their settings straight to the TakePhoto instance they are given.
 * getCropOptions and createOutPutUri instead return values for the caller to pass on.
 */
package com.alnorix.yixiang.thirdparty

import android.net.Uri
import android.os.Environment

import org.devio.takephoto.compress.CompressConfig
import org.devio.takephoto.model.LubanOptions
import org.devio.takephoto.model.TakePhotoOptions

import java.io.File

import org.devio.takephoto.app.TakePhoto

object TakePhotoUtils {
    fun configTakePhotoOption(takePhoto: TakePhoto,
                              useOwnGallery: Boolean, isCorrect: Boolean) {
        val builder = TakePhotoOptions.Builder()
        // Each flag is set only when true, so a false flag leaves the builder's default in place.
        if (isCorrect) {
            builder.setCorrectImage(true)
        }
        if (useOwnGallery) {
            builder.setWithOwnGallery(true)
        }
        takePhoto.setTakePhotoOptions(builder.create())
    }

    fun getCropOptions(cropHeight: String, cropWidth: String, isWithOwnCrop: Boolean, withWH: Boolean): org.devio.takephoto.model.CropOptions {
        // Both strings must hold plain integers; anything else makes parseInt throw
        // NumberFormatException before any option is built.
        val height = Integer.parseInt(cropHeight)
        val width = Integer.parseInt(cropWidth)
        val builder = org.devio.takephoto.model.CropOptions.Builder()
        // withWH chooses a ratio over a pixel size. With cropWidth "200" and cropHeight "300",
        // true gives an aspect of 200:300, and false gives an output of exactly 200 by 300.
        if (withWH) {
            builder.setAspectX(width)
            builder.setAspectY(height)
        } else {
            builder.setOutputX(width)
            builder.setOutputY(height)
        }

        builder.setWithOwnCrop(isWithOwnCrop)
        return builder.create()
    }

    fun configCompress(takePhoto: TakePhoto, compress: Boolean, enableCompressConfig: Boolean, compressConfigShowProgressBar: Boolean, compressConfigRational: Boolean) {
        // With compression off, a null config is passed and the progress flag is forced to false,
        // so the other three flags are ignored.
        if (!compress) {
            takePhoto.onEnableCompress(null, false)
            return
        }

        var config: CompressConfig
        val maxSize = Integer.parseInt("102400")
        val width = Integer.parseInt("800")
        val height = Integer.parseInt("800")
        if (enableCompressConfig) {
            val builder = CompressConfig.Builder()
            builder.setMaxSize(maxSize)
            // Width and height are both 800, so the larger side, and thus the max pixel value, is
            // 800.
            builder.setMaxPixel(if (width >= height) width else height)
            builder.enableReserveRaw(compressConfigRational)
            config = builder.create()
        } else {
            val builder = LubanOptions.Builder()
            builder.setMaxHeight(height)
            builder.setMaxWidth(width)
            builder.setMaxSize(maxSize)

            config = CompressConfig.ofLuban(builder.create())
            config.enableReserveRaw(compressConfigRational)
        }

        takePhoto.onEnableCompress(config, compressConfigShowProgressBar)
    }
    /**
     * The file is named by the current time in milliseconds inside a temp folder on external
     * storage, and the folder is created when missing. Two calls in the same millisecond give the
     * same path.
     */
    fun createOutPutUri(): Uri {
        val tempFile = File(Environment.getExternalStorageDirectory(),
                "/temp/" + System.currentTimeMillis() + ".jpg")
        if (!tempFile.parentFile.exists()) {
            tempFile.parentFile.mkdirs()
        }
        return Uri.fromFile(tempFile)
    }

}
