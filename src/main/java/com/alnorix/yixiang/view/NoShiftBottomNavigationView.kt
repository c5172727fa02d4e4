/*
 * Bottom navigation bar that always shows every item's label and keeps items from shifting. All
 * three constructors call disableShift after super, so bars created in code and bars inflated from
 * XML get the same settings, and those settings override any label mode given in the XML
 * attributes.
 */
package com.alnorix.yixiang.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode

internal val TAG = NoShiftBottomNavigationView::class.java.name

/**
 * BottomNavigationView with shifting disabled: every label is shown and items do not move.
 */
class NoShiftBottomNavigationView : BottomNavigationView {

    constructor(context: Context) : super(context) {
        disableShift()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        disableShift()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        disableShift()
    }

    private fun disableShift() {
        labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        isItemHorizontalTranslationEnabled = false
    }
}
