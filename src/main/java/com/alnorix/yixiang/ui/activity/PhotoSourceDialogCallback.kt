package com.alnorix.yixiang.ui.activity

import android.net.Uri
import c.e.b.f_2
import com.afollestad.materialdialogs.MaterialDialog
import com.alnorix.yixiang.thirdparty.TakePhotoUtils
import org.devio.takephoto.app.a_2

class PhotoSourceDialogCallback(
    private val isResize: Boolean?,
    private val imageUri: Uri?,
    private val takePhoto: a_2
) : (MaterialDialog, Int, CharSequence) -> Unit {

    /**
     * Only indexes 0 and 1 are handled; any other index does nothing.
     */
    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        if (index == 0) {
            val resize = isResize
            // Only an explicit false skips the crop options; null is treated like true and gets
            // the "800", "800" options.
            if (resize != null && !resize) {
                f_2.a(isResize.toString() + "123=" + imageUri)
                takePhoto.a(imageUri)
            } else {
                takePhoto.a(imageUri, TakePhotoUtils.getCropOptions("800", "800", true, true))
            }
        } else if (index == 1) {
            val resize = isResize
            if (resize != null && !resize) {
                takePhoto.a(1)
            } else {
                takePhoto.a(1, TakePhotoUtils.getCropOptions("800", "800", true, true))
            }
        }
    }
}
