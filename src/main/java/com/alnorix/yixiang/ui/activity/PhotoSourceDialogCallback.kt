/*
 * Dialog list callback that starts a TakePhoto capture or gallery pick by the chosen item's index,
 * cropping unless isResize is explicitly false.
 */
package com.alnorix.yixiang.ui.activity

import android.net.Uri
import com.orhanobut.logger.Logger
import com.afollestad.materialdialogs.MaterialDialog
import com.alnorix.yixiang.thirdparty.TakePhotoUtils
import org.devio.takephoto.app.TakePhoto

class PhotoSourceDialogCallback(
    private val isResize: Boolean?,
    private val imageUri: Uri?,
    private val takePhoto: TakePhoto
) : (MaterialDialog, Int, CharSequence) -> Unit {

    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        // Index 0 takes a photo into imageUri, index 1 picks one image from the gallery; any other
        // index does nothing.
        if (index == 0) {
            val resize = isResize
            // A null isResize falls to the crop branch just as true does; the crop options pass
            // "800" for both sizes.
            if (resize != null && !resize) {
                Logger.d(isResize.toString() + "123=" + imageUri)
                takePhoto.onPickFromCapture(imageUri)
            } else {
                takePhoto.onPickFromCaptureWithCrop(imageUri, TakePhotoUtils.getCropOptions("800", "800", true, true))
            }
        } else if (index == 1) {
            val resize = isResize
            if (resize != null && !resize) {
                takePhoto.onPickMultiple(1)
            } else {
                takePhoto.onPickMultipleWithCrop(1, TakePhotoUtils.getCropOptions("800", "800", true, true))
            }
        }
    }
}
