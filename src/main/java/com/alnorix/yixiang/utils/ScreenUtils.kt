package com.alnorix.yixiang.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ScreenUtils {
    /**
     * Draws a laid-out view into a bitmap of the view's size.
     */
    fun view2Bitmap(view: View?): Bitmap {
        val bitmap = Bitmap.createBitmap(view!!.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }
}
