/*
 * Accumulates styled text in a single SpannableStringBuilder, with sections appended in call
 * order. A colour section spans exactly the text it appends. The set calls style a range they find
 * by searching the text built so far. showIn hands the builder itself to the TextView.
 */
package com.alnorix.yixiang.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.widget.TextView

/**
 * Builds a styled text section by section. The set* calls style the first occurrence of the given
 * text.
 */
class SpanUtil private constructor() {
    private val builder = SpannableStringBuilder()

    companion object {
        fun create(): SpanUtil {
            return SpanUtil()
        }
    }

    fun addSection(text: String): SpanUtil {
        builder.append(text)
        return this
    }

    fun addForeColorSection(text: String, color: Int): SpanUtil {
        val start = builder.length
        builder.append(text)
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * size is in dip.
     */
    fun setAbsSize(text: String, size: Int): SpanUtil {
        return setSpan(text, AbsoluteSizeSpan(size, true))
    }

    fun setStrikethrough(text: String): SpanUtil {
        return setSpan(text, StrikethroughSpan())
    }

    fun showIn(textView: TextView) {
        textView.text = builder
    }

    private fun setSpan(text: String, span: Any): SpanUtil {
        // Searches from the start of the text. For the text "a1a", setStrikethrough("a") marks
        // only index 0, and text that has not been added yet is skipped without error.
        val start = builder.indexOf(text)
        if (start >= 0) {
            builder.setSpan(span, start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }
}
