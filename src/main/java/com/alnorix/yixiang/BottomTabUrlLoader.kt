/*
 * Reloads a tab's start page when the user taps the bottom-navigation tab that is already
 * selected, alongside BottomTabSelectHandler, which handles first selections. Each tab id maps to
 * one page URL from ApiService.config. The home fragment is read from a static MainActivity field
 * and the others from the activity instance. A missing fragment or WebView, or an unlisted id,
 * makes the tap do nothing.
 */
package com.alnorix.yixiang

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.utils.startUrl

class BottomTabUrlLoader (private val activity: MainActivity) : BottomNavigationView.OnNavigationItemReselectedListener {
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.navigation_home -> {
                MainActivity.mHomeFragment?.webView?.loadUrl(ApiService.config.homePagePath)
            }

            R.id.navigation_entrance -> {
                activity.mEntranceFragment?.webView?.loadUrl(ApiService.config.brandPagePath)
            }

            R.id.navigation_shop -> {
                activity.mShopFragment?.webView?.let { startUrl(it, ApiService.config.vipPagePath) }
            }

            R.id.navigation_circles -> {
                activity.mCirclesFragment?.webView?.let { startUrl(it, ApiService.config.circlePagePath) }
            }

            R.id.navigation_mine -> {
                activity.mMineFragment?.webView?.loadUrl(ApiService.config.myPagePath)
            }
        }
    }
}
