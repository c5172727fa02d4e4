/*
 * Draws a progress bar with its percentage written over it in white 28-pixel text, centred in the
 * view. The label is worked out from progress and max in two places: when progress is set, and
 * again at the start of every draw.
 */
package com.alnorix.yixiang.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ProgressBar

class ProgressBarUpdate : ProgressBar {

    /**
     * Made once by initText in every constructor and reused on each draw, so drawing does not
     * build a new Paint.
     */
    private var mPaint: Paint? = null
    private var text: String? = null

    constructor(context: Context) : super(context) {
        initText()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initText()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initText()
    }


    private fun initText() {
        mPaint = Paint()
        mPaint!!.color = Color.WHITE
        mPaint!!.textSize = 28f
    }


    private fun setText() {
        setText(progress)
    }

    @SuppressLint("DrawAllocation")
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Works the label out again from the current progress so the drawn text matches the value
        // at draw time.
        setText()
        val rect = Rect()
        val paint = mPaint
        val text = text
        if (paint != null && text != null) {
            paint.getTextBounds(text, 0, text.length, rect)
            // getTextBounds measures from the baseline origin, so subtracting the box centre from
            // the view centre centres the glyphs; e.g. width 200 with bounds centre x 20 gives x
            // 80, and height 40 with bounds top -20, bottom 0 gives y 30.
            val x = width / 2 - rect.centerX()
            val y = height / 2 - rect.centerY()
            canvas.drawText(text, x.toFloat(), y.toFloat(), paint)
        } else {
            throw NullPointerException()
        }
    }


    @Synchronized
    override fun setProgress(progress: Int) {
        // The label is updated before the superclass stores the value, so a redraw it triggers
        // already has the new text.
        setText(progress)
        super.setProgress(progress)
    }

    private fun setText(progress: Int) {
        // Integer division rounds down: progress 37 with max 200 gives 3700 / 200 = 18, shown as
        // "18%".
        val i = progress * 100 / max
        text = "$i%"
    }
}
