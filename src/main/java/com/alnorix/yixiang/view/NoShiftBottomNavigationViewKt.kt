package com.alnorix.yixiang.view

/**
 * Log tag shared within this module: the fully qualified class name of
 * NoShiftBottomNavigationView.
 */
internal val TAG = NoShiftBottomNavigationView::class.java.name
