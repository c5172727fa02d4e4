/*
 * Hosts five bottom-navigation tabs, each a fragment created lazily in R.id.container the first
 * time it is shown, then hidden or shown in a single transaction. onCreate restores the saved tab
 * id, installs the navigation listeners and shows that tab. It then starts a version check, a
 * user-info request that retitles the third menu item, and a prompt when notifications are off.
 * checkLogin sends a user with no Hawk "uid" to LoginActivity with request code 100, and
 * onActivityResult reshows lastSelectedTabId when login returns
 * LoginActivity.ACTIVITY_RESULT_CODE. The companion holds the latest instance, the home fragment,
 * and the tab tags and ids that other classes can read or set.
 */
package com.alnorix.yixiang

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentTransaction

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.TimeUtils
import com.githang.statusbar.StatusBarCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pgyersdk.crash.PgyCrashManager
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.tencent.smtt.sdk.CookieManager
import com.alnorix.yixiang.base.BaseActivity
import com.alnorix.yixiang.cart.CirclesFragment
import com.alnorix.yixiang.cart.EntranceFragment
import com.alnorix.yixiang.cart.HomeFragment
import com.alnorix.yixiang.cart.MineFragment
import com.alnorix.yixiang.cart.ShopFragment
import com.alnorix.yixiang.network.ApiClient
import com.alnorix.yixiang.network.ApiService
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.utils.DownloadUtils
import com.alnorix.yixiang.utils.EncryptUtils
import com.alnorix.yixiang.view.ProgressBarUpdate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity() {

    /**
     * Both listeners are built with this activity when it is constructed; onCreate attaches them
     * to the navigation view.
     */
    private val navigationSelectedListener = BottomTabSelectHandler(this)
    private val navigationReselectedListener = BottomTabUrlLoader(this)

    @SuppressLint("CheckResult")
    internal fun checkLogin(menuItemId: Int) {
        // 用户未登陆引导用户至登陆页面
        val uid = Hawk.get<String>("uid")
        // Only a null uid sends the user to login. The requested menuItemId is not shown then;
        // after a successful login onActivityResult shows lastSelectedTabId instead.
        if (uid == null) {
            Logger.d("uid==null")
            // 用户没有登录,引导至登陆页面
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("isFromBottomBar", true)
            // Request code 100 is the only one onActivityResult acts on.
            startActivityForResult(intent, 100)
            // 动态定义界面切换效果
            overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left)
        } else {
            showFragment(menuItemId)
        }
    }

    /**
     * Every existing tab fragment is hidden first, then the chosen one is shown or added, all in
     * one transaction, so after commit only that tab is visible. An id that matches no case leaves
     * every tab hidden.
     */
    internal fun showFragment(menuItemId: Int) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        hideFragments(transaction)

        when (menuItemId) {
            R.id.navigation_entrance -> {//分类
                // The four non-home tabs set this status bar colour; the home case never calls
                // setStatusBarColor.
                StatusBarCompat.setStatusBarColor(this@MainActivity, resources.getColor(R.color.tab_text_select), false)
                if (mEntranceFragment != null) {
                    transaction.show(mEntranceFragment!!)
                } else {
                    // A tab is created at most once per activity instance, with its page path read
                    // from ApiService.config at that moment. It is added under its companion tag,
                    // and later visits show the same object.
                    mEntranceFragment = EntranceFragment.newInstance(ApiService.config.brandPagePath)
                    transaction.add(R.id.container, mEntranceFragment!!, entrance)
                }
            }
            R.id.navigation_circles -> {//圈子
                StatusBarCompat.setStatusBarColor(this@MainActivity, resources.getColor(R.color.tab_text_select), false)
                if (mCirclesFragment != null) {
                    transaction.show(mCirclesFragment!!)
                } else {
                    mCirclesFragment = CirclesFragment.newInstance(ApiService.config.circlePagePath)
                    transaction.add(R.id.container, mCirclesFragment!!, circles)
                }
            }
            R.id.navigation_mine -> {//个人中心
                StatusBarCompat.setStatusBarColor(this@MainActivity, resources.getColor(R.color.tab_text_select), false)
                if (mMineFragment != null) {
                    transaction.show(mMineFragment!!)
                } else {
                    mMineFragment = MineFragment.newInstance(ApiService.config.myPagePath)
                    transaction.add(R.id.container, mMineFragment!!, member)
                }
            }
            R.id.navigation_shop -> {//商城
                StatusBarCompat.setStatusBarColor(this@MainActivity, resources.getColor(R.color.tab_text_select), false)
                if (mShopFragment != null) {
                    transaction.show(mShopFragment!!)
                } else {
                    mShopFragment = ShopFragment.newInstance(ApiService.config.vipPagePath)
                    transaction.add(R.id.container, mShopFragment!!, shop)
                }
            }
            R.id.navigation_home -> {//首页

                if (mHomeFragment != null) {
                    // Only a repeat visit to home calls translucentStatusBar and sets a translucent window
                    // format; the first add does neither.
                    transaction.show(mHomeFragment!!)
                    qiu.niorgai.StatusBarCompat.translucentStatusBar(this@MainActivity, true)
                    window.setFormat(PixelFormat.TRANSLUCENT)
                } else {
                    mHomeFragment = HomeFragment.newInstance(ApiService.config.homePagePath)
                    transaction.add(R.id.container, mHomeFragment!!, index)
                }
            }
        }
        // commit schedules the transaction on the main thread rather than applying it before
        // returning.
        transaction.commit()
    }

    /**
     * 隐藏所有 Fragment
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        // The null checks skip tabs not yet created in this instance.
        if (null != mHomeFragment) transaction.hide(mHomeFragment!!)
        if (null != mEntranceFragment) transaction.hide(mEntranceFragment!!)
        if (null != mShopFragment) transaction.hide(mShopFragment!!)
        if (null != mCirclesFragment) transaction.hide(mCirclesFragment!!)
        if (null != mMineFragment) transaction.hide(mMineFragment!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as backing out of login, changes no fragment, so the tab
        // visible before checkLogin stays on screen.
        if (resultCode == LoginActivity.ACTIVITY_RESULT_CODE) {
            when (requestCode) {
                100 -> {//登陆成功后显示当前Tab
                    Logger.d(FragmentUtils.getTop(supportFragmentManager))
                    showFragment(lastSelectedTabId)
                }
            }
        }
    }

    /**
     * Picks a settings screen by API level: app notification settings on O and above, app details
     * with extra package and uid keys on 21 to 25, and plain app details on 19 and 20. Below
     * KITKAT the intent is left empty. Any exception from startActivity is caught and only logged.
     */
    internal fun openNotificationSettings() {
        val intent = Intent()
        try {
            when {
                //8.0
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    intent.action =Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)
                }
                //5.0
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.parse("package:$packageName")
                    intent.putExtra("app_package", packageName)
                    intent.putExtra("app_uid", applicationInfo.uid)
                }
                //4.4
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:$packageName")
                }
            }
            startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d(e.message)
        }
    }

    /**
     * The dialog appears only when notifications are disabled for the app. The positive button
     * dismisses it and opens the settings screen; the negative button just closes it.
     */
    private fun showNotificationDialog() {
        //判断是否没开启通知
        val manager = NotificationManagerCompat.from(this)
        val areNotificationsEnabled = manager.areNotificationsEnabled()
        if (!areNotificationsEnabled) {
            MaterialDialog(this).show {
                title(R.string.notification_title)
                message(R.string.notification_message)
                negativeButton(R.string.disagree)
                positiveButton(R.string.agree)
                positiveButton { dialog ->
                    dialog.dismiss()
                    //跳转到系统设置
                    openNotificationSettings()
                }
            }
        }
    }

    // 记录上次点击后退按钮的时间:2次点击后退键,退出程序
    private var lastBackPressTime: Long = 0

    /**
     * Renames the menu item at position 2, the third item in menu order, whatever its id.
     * checkGrade and ShopGradeCallback call this with the shop title.
     */
    fun setShopTabTitle(title: String) {
        val navView = findViewById<BottomNavigationView>(R.id.navigation)
        val menuItem = navView.menu.getItem(2)
        menuItem.title = title
    }

    /**
     * lastBackPressTime starts at 0, so the first press always shows the exit toast and records
     * the time. A later press exits only if it comes less than 3000 ms after that toast. Example:
     * toast at 10000 ms, press at 12500 gives 2500 and exits; press at 13000 gives 3000 and shows
     * the toast again.
     */
    override fun onBackPressed() {
        try {
            if (System.currentTimeMillis() - lastBackPressTime >= 3000) {
                val message = getString(R.string.exit_app)
                val toast = Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT)
                toast.show()
                lastBackPressTime = System.currentTimeMillis()
            } else {
                // exitApp runs before super.onBackPressed.
                com.blankj.utilcode.util.AppUtils.exitApp()
                super.onBackPressed()
            }
        } catch (e: Exception) {
            Logger.d(e.message)
            e.printStackTrace()
        }
    }

    @SuppressLint("StaticFieldLeak")
    companion object {
        const val RC_STORAGE_PERM = 302

        /**
         * Assigned in onCreate, so it always points at the most recently created instance.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var mainActivity: MainActivity

        /**
         * Unlike the other four tab fields, this one lives in the companion, so other screens can
         * reach the home tab; onCreate clears it for each new instance.
         */
        var mHomeFragment: HomeFragment? = null
        /**
         * These strings serve as fragment tags in showFragment and as the "switchData" values
         * onNewIntent matches, so a change affects both.
         */
        var index = "index"//首页 不要改
        var entrance = "entrance"//分类 不要改
        var shop = "shop"//商城 不要改
        var circles = "circles"//圈子 不要改
        var member = "member"//个人中心  不要改

        /**
         * currentTabIndex picks the tab at startup and is saved across recreation;
         * lastSelectedTabId is the tab reshown after login.
         */
        var currentTabIndex = R.id.navigation_home// 提示:控制还原进度
        var lastSelectedTabId = R.id.navigation_home

    }

    /**
     * Instance fields that stay null until their tab is first shown; a recreated activity starts
     * with all four null.
     */
    internal var mEntranceFragment: EntranceFragment? = null
    internal var mShopFragment: ShopFragment? = null
    internal var mCirclesFragment: CirclesFragment? = null
    internal var mMineFragment: MineFragment? = null

    /**
     * updateApp reads view, appUrl and dialogUp, so they must be assigned before
     * requestStoragePermission reaches it. Otherwise access throws
     * UninitializedPropertyAccessException, which updateApp's catch only prints.
     */
    internal lateinit var dialogUp: Dialog
    internal lateinit var view: View
    internal lateinit var appUrl: String

    /**
     * APP获取最新版本拉取更新
     */
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun fetchAppUrl() {
        // 首页检查APP版本
        ApiClient.getOrCreate(this, ApiService.config.apiHost).createService(ApiService::class.java)!!
            .getLatestVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(VersionCheckConsumer(this), ErrorLogConsumer, EmptyAction)
    }

    /**
     * 启动新版本文件下载
     */
    private fun updateApp() {
        try {
            // Both widgets are looked up in view, not in the activity layout. The progress bar
            // appears and the update button is hidden before the download starts.
            view.findViewById<ProgressBarUpdate>(R.id.number_progress_bar).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.btn_update).visibility = View.GONE
            val downloader = DownloadUtils(applicationContext)
            // getNowMills gives the current time in milliseconds, so each download gets a distinct
            // file name.
            val title = TimeUtils.getNowMills()
            Logger.d(title)
            val extension = ".apk"
            // The name is "nnbh", then the value of TimeUtils.getNowMills(), then ".apk".
            val filename = "nnbh" + title + extension
            downloader.downloadAPK(this@MainActivity, appUrl, filename, true, dialogUp)
            // The progress listener is attached after downloadAPK has been called.
            downloader.setOnProgressListener(DownloadProgressListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @AfterPermissionGranted(RC_STORAGE_PERM)
    internal fun requestStoragePermission() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Both storage permissions must be held to start the download; otherwise this call asks
        // for them, and EasyPermissions calls it again once they are granted.
        if (EasyPermissions.hasPermissions(this@MainActivity, *perms)) {
            updateApp()
        } else {
            // Do not have permissions, request them now
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Below JELLY_BEAN nothing happens: there is no request and no download.
                EasyPermissions.requestPermissions(this@MainActivity, getString(R.string.permission_storage), RC_STORAGE_PERM, *perms)
            }
        }
    }

    /**
     * 获取角色状态
     */
    @SuppressLint("CheckResult")
    fun checkGrade() {
        // Setup failures, such as a null service hitting the !! below, are caught and only logged,
        // which leaves the shop title unchanged.
        try {
            val service = ApiClient.getOrCreate(this, ApiService.config.apiHost)
                .createService(ApiService::class.java)
            val requestMap = HashMap<String, String>()
            val time = TimeUtils.getNowMills().toString()
            // The signature is built from an empty map and the same time string that is sent with
            // the request.
            val sign = EncryptUtils.getSign(requestMap, time)
            val cookie = CookieManager.getInstance().getCookie(ApiService.config.host)
            val uid = Hawk.get<String>("uid")
            Logger.d("cookiecheckGrade==$cookie")
            // The request is skipped only when both the WebView cookie for the host and the Hawk
            // uid are null. Either one alone is enough to query the server.
            if (cookie == null && uid == null) {
                setShopTabTitle("成为店主")
                return
            }
            // The response is handled on the main thread: ShopGradeCallback sets the title, and
            // ShopTitleErrorConsumer receives any error.
            service!!.getUserInfo(time, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ShopGradeCallback(this), ShopTitleErrorConsumer(this))
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message
            if (message != null) Logger.e(message)

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Set first, so the companion reference points at this instance before any tab or request
        // runs.
        mainActivity = this
        // A home tab left by an earlier instance belongs to that instance's fragment manager.
        mHomeFragment = null

        PgyCrashManager.register()
        // 恢复底栏至旧状态
        savedInstanceState?.let {
            // If the bundle exists but has no "currTabIndex" key, getInt returns 0.
            currentTabIndex = savedInstanceState.getInt("currTabIndex")
        }
        val navView = findViewById<BottomNavigationView>(R.id.navigation)
        navView.setOnNavigationItemSelectedListener(navigationSelectedListener)
        navView.setOnNavigationItemReselectedListener(navigationReselectedListener)
        // Selecting the item does not show a fragment by itself here; the next line shows the
        // restored tab directly.
        navView.selectedItemId = currentTabIndex
        showFragment(currentTabIndex)

        // These run after the first tab is shown. The two network calls return on the main thread
        // later, and the dialog is shown at once if notifications are off.
        fetchAppUrl()
        checkGrade()
        showNotificationDialog()
    }

    /**
     * Saves currentTabIndex rather than the bar's current selection, and only when the navigation
     * view is found; nothing else is written to outState.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        val navView = findViewById<BottomNavigationView>(R.id.navigation)
        if (navView != null) {
            outState.putInt("currTabIndex", currentTabIndex)//记录底栏状态
        }
    }

    /**
     * Maps the "switchData" extra to a menu id by matching it against the companion tags, then
     * changes only the bar selection. A missing or unmatched value does nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val navView = findViewById<BottomNavigationView>(R.id.navigation)
        when(intent!!.getStringExtra("switchData")){
            index->
                navView.selectedItemId=R.id.navigation_home
            entrance->
                navView.selectedItemId=R.id.navigation_entrance
            shop->
                navView.selectedItemId=R.id.navigation_shop
            circles->
                navView.selectedItemId=R.id.navigation_circles
            member->
                navView.selectedItemId=R.id.navigation_mine
        }
    }
}
