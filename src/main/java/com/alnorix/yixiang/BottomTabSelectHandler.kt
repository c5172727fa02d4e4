package com.alnorix.yixiang

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView

class BottomTabSelectHandler (private val activity: MainActivity) : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem):Boolean {
        // lastSelectedTabId records every selection, including tabs that then go through checkLogin.
        // currentTabIndex is set here only for tabs that need no login.
        MainActivity.lastSelectedTabId = item.itemId
        return when (item.itemId) {
            R.id.navigation_home -> {
                MainActivity.currentTabIndex = item.itemId
                activity.showFragment(item.itemId)
                true
            }

            // These tabs are not shown here. Showing them is left to checkLogin.
            R.id.navigation_shop, R.id.navigation_mine, R.id.navigation_entrance -> {
                activity.checkLogin(item.itemId)
                true
            }

            R.id.navigation_circles -> {
                MainActivity.currentTabIndex = item.itemId
                activity.showFragment(item.itemId)
                true
            }

            else -> false
        }
    }

}
