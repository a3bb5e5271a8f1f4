/*
 * Runs the market's main screen: a four-page pager (home, two lists built from one fragment type
 * with different arguments, and a user page) under a title bar whose background alpha and status
 * bar style follow the selected page. Setup is split across hooks inherited from BaseActivity:
 * initView builds the title bar and pager, initListener subscribes to RxBus, and loadData
 * registers the package receiver, records device info, checks for updates and shows adverts. A
 * single mainHandler carries both the repeating search hint rotation and the delayed advert
 * dialog. onDestroy clears everything on that handler and unregisters the receiver.
 */
package com.weltavel.appmarket.ui.activity

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.bean.RxBusEntity
import com.weltavel.appmarket.bean.UploadResultEntity
import com.weltavel.appmarket.receiver.AppInstallReceiver
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.service.InstallAppInfoService
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.ui.fragment.main.HomeFragment
import com.weltavel.appmarket.ui.fragment.main.ThemeFragment
import com.weltavel.appmarket.ui.fragment.main.UserFragment
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.AppPreferences
import com.weltavel.appmarket.utils.IntentNavigator
import com.weltavel.appmarket.utils.UpdateChecker
import com.weltavel.appmarket.utils.device.DeviceIdentity
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.update.AdvertDialog
import com.liulishuo.filedownloader.BaseDownloadTask
import com.yanzhenjie.permission.AndPermission
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Resolves to this activity and serves as the Context inside lambdas and anonymous objects,
    // where a bare this would refer to something else.
    val instance: MainActivity by lazy { this }
    // Time of the last back press that showed the exit toast; starting at 0 makes the first press
    // always show it.
    private var lastBackPressTime: Long = 0
    var mDownloadTask: BaseDownloadTask? = null
    private var pagerAdapter: MainPagerAdapter? = null
    // Last alpha reported for page 0, so returning to the home page restores its translucent bar
    // instead of the opaque one.
    private var titleAlpha = 0f
    // Next key to show; it can exceed the list size if the list shrinks, which the rotator handles
    // by wrapping.
    private var searchKeyIndex = 0
    private var intentFilter: IntentFilter? = null
    private var appInstallReceiver: AppInstallReceiver? = null
    var apkPath: String = ""
    var fileRootPath: String = ""
    private var searchText = ""
    // Shared by the hint rotation and the advert dialog delay, so one removeCallbacksAndMessages
    // call stops both.
    private var mainHandler: Handler? = Handler()

    // Shows one key from AdvertManager every 3000 ms and re-posts itself even when the list is
    // empty, so keys that appear later are still picked up. With three keys and index 3, it wraps
    // to 0, shows the first key and leaves the index at 1.
    private val searchKeyRotator = object : Runnable {
        override fun run() {
            val keyList = AdvertManager.getMainSearchKey()
            if (keyList.size > 0) {
                if (searchKeyIndex < keyList.size) {
                    searchText = keyList[searchKeyIndex].AdvertTitle
                    et_titleBar_search?.hint = "大家正在搜：$searchText"
                    searchKeyIndex++
                } else {
                    searchKeyIndex = 0
                    searchText = keyList[searchKeyIndex].AdvertTitle
                    et_titleBar_search?.hint = "大家正在搜：$searchText"
                    searchKeyIndex++
                }
            }
            mainHandler?.postDelayed(this, 3000)
        }
    }

    override fun initView() {
        initTitleBar()

        initWindow()

        cancelLoadingTimeout()
    }

    private fun initWindow() {
        // Home、Game、Application、User
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(HomeFragment())
        fragmentList.add(ThemeFragment.newInstance("Game"))
        fragmentList.add(ThemeFragment.newInstance("Application"))
        fragmentList.add(UserFragment())

        // The list order fixes page positions 0 to 3, which onPageChanged switches on.
        pagerAdapter = MainPagerAdapter(supportFragmentManager, fragmentList)
        viewpager?.adapter = pagerAdapter
        // The adapter doubles as the page listener, so every page selection is routed back to
        // onPageChanged.
        viewpager?.addOnPageChangeListener(pagerAdapter!!)
        alphaIndicator?.setViewPager(viewpager)
    }

    private fun cancelLoadingTimeout() {
    }

    private fun initTitleBar() {
        v_titleBar_bg?.alpha = 0f
        // Not focusable, so a tap opens the search screen instead of the keyboard and passes the
        // currently rotated key as SearchText.
        et_titleBar_search?.isFocusable = false
        et_titleBar_search?.hint = "大家正在搜：指魔"
        et_titleBar_search?.setOnClickListener {
            val searchIntent = Intent(instance, AppSearchActivity::class.java)
            searchIntent.putExtra("SearchText", searchText)
            startActivity(searchIntent)
        }
        // The download center stays hidden until alphaTitleBar makes the bar opaque.
        rl_downloadCenter?.visibility = View.GONE
        rl_downloadCenter?.setOnClickListener {
            val intent = Intent(instance, DownloadManageActivity::class.java)
            intent.putExtra(DownloadManageActivity.EXTRA_TYPE, DownloadManageActivity.TYPE_DOWNLOAD)
            startActivity(intent)
        }
        updateDownloadBadge()
    }

    override fun initListener() {

        // Any DownloadTaskEntity posted on the bus refreshes the badge; errors on this stream are
        // ignored.
        addDisposable(RxBus.getBus().toObservable(DownloadTaskEntity::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({
                updateDownloadBadge()
            }, {
            }, {}))

        addDisposable(RxBus.getBus().toObservable(RxBusEntity::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({
                // Only the "MainSearchKey" type reacts here, by restarting the hint rotation;
                // other types are ignored.
                when (it.type) {
                    "MainSearchKey" -> {
                        scheduleSearchKeyRotation()
                    }
                }
            }, {
                // An error ends this subscription, so no later events arrive, but the rotation is
                // still restarted once.
                scheduleSearchKeyRotation()
            }, {}))
    }

    override fun initData() {
    }

    override fun loadData() {
        // Routes the launching intent's URI through IntentNavigator before the other startup work.
        IntentNavigator.localUrlScheme(instance, intent.data)

        registerInstallReceiver()

        uploadDeviceInfo()

        UpdateChecker.UpdateVersion(instance)

        showMainAdvertDialog()

        showMainAdvertRecommend()
    }

    private fun uploadDeviceInfo() {
        try {
            // An upload time of 0 marks the first run: the current time is stored and
            // "mainUploadID" is seeded with id 0.
            if (AppPreferences.getUploadTime() == 0L) {
                AppPreferences.saveUploadTime(System.currentTimeMillis())
                val uploadResultEntity = UploadResultEntity()
                uploadResultEntity.id = 0
                AppPreferences.saveJson("mainUploadID", uploadResultEntity)
            }
            // The service is started on every loadData, not only on the first run.
            startService(Intent(this, InstallAppInfoService::class.java))

            // 获取屏幕分辨率
            AppPreferences.saveResolution(screenWidth.toString() + "_" + screenHeight.toString())
            // Resolution is stored as width and height joined by an underscore, e.g. "1080_1920".
            AppPreferences.saveDPI(screenDPI.toString())
        } catch (e: Exception) {
            // Any failure in these steps is only logged, so loadData carries on with the update
            // check and adverts.
            e.printStackTrace()
        }
    }

    private fun onPageChanged(position: Int) {
        when (position) {
            // The home page reuses its last scroll-driven alpha; every other page forces the bar
            // fully opaque.
            0 -> alphaTitleBar(position, titleAlpha)
            1 -> alphaTitleBar(position, 1f)
            2 -> alphaTitleBar(position, 1f)
            3 -> {
                alphaTitleBar(position, 1f)
                // getItem returns the instance held in the adapter's list rather than creating
                // one, so the call reaches the user fragment that was added in initWindow.
                val fragment = pagerAdapter?.getItem(position)
                (fragment as UserFragment).getCacheDirSize()
            }
            else -> alphaTitleBar(position, 1f)
        }
    }

    // Only position 0 records its alpha. At 1 or above, the bar shows the download center and uses
    // a light status bar; below 1, for example 0.6, both download views are hidden and the status
    // bar turns transparent.
    fun alphaTitleBar(position: Int, alpha: Float) {
        if (position == 0) {
            titleAlpha = alpha
        }
        v_titleBar_bg?.alpha = alpha
        if (alpha >= 1f) {// 白色titleBar
            iv_titleBar_downloadCenter?.visibility = View.VISIBLE
            rl_downloadCenter?.visibility = View.VISIBLE
            StatusBarUtils.StatusBarLightMode(instance)
        } else {// 半透titleBar
            iv_titleBar_downloadCenter?.visibility = View.GONE
            rl_downloadCenter?.visibility = View.GONE
            StatusBarUtils.transparencyBar(instance)
        }
    }

    private fun scheduleSearchKeyRotation() {
        // Removing before posting keeps repeated calls, from each onResume and bus event, from
        // running two rotation loops; the first hint change comes 1500 ms later.
        mainHandler?.removeCallbacks(searchKeyRotator)
        mainHandler?.postDelayed(searchKeyRotator, 1500)
    }

    private fun updateDownloadBadge() {
        try {
            // Failures are swallowed, so the badge keeps its previous count.
            val downloadCount = DownloadManager.impl.getDownloadCount()
            mbtv_badge_download?.setBadgeCount(downloadCount)
        } catch (e: Exception) {

        }

    }

    // 注册APK安装、卸载广播
    private fun registerInstallReceiver() {
        intentFilter = IntentFilter()
        intentFilter?.addAction(Intent.ACTION_INSTALL_PACKAGE)
        intentFilter?.addAction(Intent.ACTION_PACKAGE_REPLACED)
        intentFilter?.addAction(Intent.ACTION_UNINSTALL_PACKAGE)
        intentFilter?.addAction(Intent.ACTION_PACKAGE_REMOVED)
        intentFilter?.addAction(Intent.ACTION_PACKAGE_ADDED)
        // These package broadcasts carry package: URIs; without this scheme the filter would match
        // none of them.
        intentFilter?.addDataScheme("package")
        appInstallReceiver = AppInstallReceiver()
        // Kept in a field so onDestroy can unregister it.
        registerReceiver(appInstallReceiver, intentFilter)
    }

    // 首页开机启动弹窗
    private fun showMainAdvertDialog() {
        val advertEntities = AdvertManager.getAdvertBySpaceCode("MainAdvertDialog")
        // 广告
        if (!advertEntities.isEmpty()) {
            // Only the first advert is used. The dialog cannot be cancelled and appears 1000 ms
            // after loading, unless the screen is destroyed before.
            val advertDialog = AdvertDialog(instance).setAdvertEntity(advertEntities[0]).setCancel(false)
            // Posting through mainHandler lets onDestroy drop the dialog if it has not appeared
            // yet.
            mainHandler?.postDelayed(object : Runnable {
                public override fun run() {
                    advertDialog.show()
                }
            }, 1000L)
        }
    }

    // 首页推荐广告位
    private fun showMainAdvertRecommend() {
        val advertEntities = AdvertManager.getAdvertBySpaceCode("MainAdvertRecommend")
        if (!advertEntities.isEmpty()) {
            // The container appears only when adverts exist. Close hides it for this activity
            // instance only.
            ll_main_advert?.visibility = View.VISIBLE
            val advert = advertEntities[0]
            ImageLoader.showGlideImage(instance, advert.AdvertImg, iv_main_advert_img)
            iv_main_advert_img?.setOnClickListener { IntentNavigator.gotoAdvertPager(instance, advert) }
            iv_main_advert_close?.setOnClickListener { ll_main_advert?.visibility = View.GONE }
        }
    }

    // 返回键退出
    override fun onBackPressed() {
        // Two presses within 2000 ms exit. A press at t=0 shows the toast, one at t=1500 exits,
        // and one at t=2500 would show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(instance, "再次单击退出「" + AppUtils.getAppName() + "」", Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
            return
        }
        super.onBackPressed()
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both the granted and the denied branch call setAlias, so the alias is set whatever the
        // user chooses.
        AndPermission.with(this).runtime().permission(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).onGranted {
            DeviceIdentity.setAlias()
        }.onDenied {
            DeviceIdentity.setAlias()
        }.start()
    }

    override fun onResume() {
        super.onResume()
        cancelLoadingTimeout()
        updateDownloadBadge()
        // The rotation restarts on every resume, replacing any pending run.
        scheduleSearchKeyRotation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback, both the hint rotator and an advert dialog
        // not yet shown.
        mainHandler?.removeCallbacksAndMessages(null)
        // The receiver is null if loadData never ran, so nothing is unregistered then.
        if (appInstallReceiver != null) {
            unregisterReceiver(appInstallReceiver)
        }
    }

    private inner class MainPagerAdapter : FragmentStatePagerAdapter, ViewPager.OnPageChangeListener {

        /**
         * Filled by copying the constructor list; the one-argument constructor leaves it empty,
         * giving a count of 0.
         */
        private val fragments = ArrayList<Fragment>()

        constructor(fm: FragmentManager) : super(fm)

        constructor(fm: FragmentManager, list: ArrayList<Fragment>) : super(fm) {
            this.fragments.addAll(list)
        }

        override fun getItem(position: Int): Fragment? {
            // Indexes the list directly; the pager only asks for positions below getCount.
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        /**
         * Only selection matters here; scroll callbacks are left empty.
         */
        override fun onPageSelected(position: Int) {
            onPageChanged(position)
        }

        // Pages are kept instead of being destroyed
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }

    }

}
