package com.alnorix.yixiang.utils

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

import org.xml.sax.XMLReader

/**
 * Handles a custom tag such as <myfont color='red' size='42px'>: the enclosed text gets the color
 * and the size (in px) of the tag's attributes.
 */
class HtmlTagHandler(private val tagName: String) : Html.TagHandler {
    private var startIndex = 0
    private val attributes = HashMap<String, String>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (!tag.equals(tagName, ignoreCase = true)) {
            return
        }
        if (opening) {
            readAttributes(xmlReader)
            startIndex = output.length
        } else {
            val stopIndex = output.length
            val color = attributes["color"]
            val size = attributes["size"]
            if (!color.isNullOrEmpty()) {
                output.setSpan(ForegroundColorSpan(Color.parseColor(color)), startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (!size.isNullOrEmpty()) {
                output.setSpan(AbsoluteSizeSpan(size.removeSuffix("px").toInt()), startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            attributes.clear()
        }
    }

    /**
     * Html gives the tag handler no attributes, so they are read from the parser's current element.
     */
    private fun readAttributes(xmlReader: XMLReader) {
        try {
            val elementField = xmlReader.javaClass.getDeclaredField("theNewElement")
            elementField.isAccessible = true
            val element = elementField.get(xmlReader) ?: return
            val attsField = element.javaClass.getDeclaredField("theAtts")
            attsField.isAccessible = true
            val atts = attsField.get(element) as org.xml.sax.Attributes
            for (i in 0 until atts.length) {
                attributes[atts.getLocalName(i)] = atts.getValue(i)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
