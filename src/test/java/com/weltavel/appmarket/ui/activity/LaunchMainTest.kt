/*
 * Runs the app from its launch screen into MainActivity under Robolectric and checks what Main
 * shows from MarketServer's data. The checks cover Home's sections and app list, the tabs, the
 * advert and update dialogs, the rotating search hint, and download state for stored tasks.
 * AppRunner.launch opens the launch screen, which counts down and starts Main.
 * StartApp.nextStarted hands over the intent it started, and AppRunner.start opens it. Expected
 * titles come from server.data through serverTitles, so the checks follow the data the server
 * answers with. A fresh server runs for each test.
 */
package com.weltavel.appmarket.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.R
import com.weltavel.appmarket.StartApp
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.receiver.AppInstallReceiver
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.ui.fragment.main.ThemeFragment
import com.weltavel.appmarket.utils.AppPreferences
import com.blankj.utilcode.util.SPUtils
import com.weltavel.appmarket.utils.SettingsStore
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.widgets.button.DownloadProgressButton
import com.weltavel.appmarket.widgets.update.AdvertDialog
import com.weltavel.appmarket.widgets.update.VersionUpdateDialog
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchMainTest {
    private lateinit var server: MarketServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppRunner.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** The text of view [id] in each row [list] shows, top to bottom (these lists lay out every row). */
    private fun rows(list: RecyclerView, id: Int) = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /**
     * Reads the adapter's view type for every item, whether or not it is bound.
     */
    private fun types(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    private fun homeApps(main: Activity) = rows(main.findViewById(R.id.rv_home_app_list), R.id.tv_title)

    /** The launcher icon, Launch's countdown, then Main with Home's app list loaded. */
    private fun mainFromLauncher(): Activity {
        val launch = AppRunner.launch()
        // The countdown gets up to 3000 ms. The intent the launch screen started for Main is then
        // opened directly.
        AppRunner.runUntil(3000) { launch.isFinishing }
        val main = AppRunner.start(StartApp.nextStarted()!!)
        assertTrue(AppRunner.runUntil { homeApps(main).isNotEmpty() })
        return main
    }

    /**
     * With no ids this returns every app title. Sorting lets the result match on-screen lists
     * sorted the same way.
     */
    private fun serverTitles(vararg ids: Int) = server.data.getAsJsonArray("Apps").map { it.asJsonObject }
            .filter { ids.isEmpty() || it["AppID"].asInt in ids }.map { it["AppTitle"].asString }.sorted()

    @Test
    fun launcherOpensMainWithHomeFilledFromServer() {
        SPUtils.getInstance(SettingsStore.settingsFileName).clear() // utilcode keeps an earlier test's settings
        val launch = AppRunner.launch()
        // The launch screen is still up at 1400 ms and finishing by 1600 ms, so its countdown ends
        // between the two.
        AppRunner.run(1400)
        assertFalse(launch.isFinishing)
        AppRunner.run(200)
        assertTrue(launch.isFinishing)
        // The first launch records an install time and turns both default settings on.
        assertTrue(AppPreferences.instance.getInstallTime() > 0)
        assertTrue(SettingsStore.getSettingDeleteApk() && SettingsStore.getSettingWifiDownload())
        // Exactly these five advert spaces are requested. They are compared sorted, so request
        // order does not matter.
        assertEquals(listOf("LaunchAdvert", "MainAdvertDialog", "MainAdvertRecommend", "MainSearchKey", "SearchHotKey"),
                server.posted("GetAdvertListBySpaceCode").map { it["AdvertSpaceCode"]!! }.sorted())
        assertTrue(server.posted("GetAppListByAppKey").isNotEmpty())

        val main = AppRunner.start(StartApp.nextStarted()!!)
        val sections = main.findViewById<RecyclerView>(R.id.rv_home_app)
        assertTrue(AppRunner.runUntil { homeApps(main).isNotEmpty() && sections.childCount > 0 })
        assertEquals(serverTitles(), homeApps(main).sorted())
        assertEquals(listOf(2, 5, 4, 3), types(sections))   // TextTop, ImageTop, ImageBig, List
        assertEquals(listOf("今日推荐", "编辑推荐"), rows(sections, R.id.tv_home_package_title))
        assertEquals(serverTitles(104), rows(sections, R.id.tv_home_package_appName))   // the big banner's first app
        // A further second passes before the advert dialog and the advert bar are both showing
        // over Main.
        AppRunner.run(1000)
        assertTrue(ShadowDialog.getShownDialogs().any { it is AdvertDialog && it.isShowing })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_main_advert).visibility)
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is AppInstallReceiver })

        // The first back press only shows a toast, and a second one finishes Main.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals("再次单击退出「应用市场」", ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainLeftWithinASecondShowsNoAdvertDialog() {
        val launch = AppRunner.launch()
        AppRunner.runUntil(3000) { launch.isFinishing }
        // Main is built with the controller so its lifecycle can be taken to destroy. Backing out
        // twice and destroying it before the dialog's delay means no AdvertDialog appears, checked
        // 1.5 s later.
        val main = Robolectric.buildActivity(MainActivity::class.java, StartApp.nextStarted()).setup()
        main.get().onBackPressed()
        main.get().onBackPressed()
        main.pause().stop().destroy()
        AppRunner.run(1500)
        assertTrue(ShadowDialog.getShownDialogs().none { it is AdvertDialog })
    }

    @Test
    fun homeShowsTheServersMessageWhenItRefusesTheAppList() {
        // Every request gets this status code. Home must toast the Data text the server sent.
        val http = AppRunner.startServerAnswering("{\"StatusCode\":\"00000063\",\"Data\":\"服务器维护中\"}")
        try {
            AppRunner.start(Intent(app, MainActivity::class.java))
            assertTrue(AppRunner.runUntil { ShadowToast.showedToast("服务器维护中") })
        } finally {
            http.stop(0)
        }
    }

    @Test
    fun launchAdvertCountsDownFiveAndAHalfSecondsAndForwardsItsTarget() {
        val first = AppRunner.launch()   // loads the adverts for the next start
        AppRunner.runUntil(3000) { first.isFinishing }
        // Drops the intent the first launch started, so later nextStarted calls see only this
        // test's launches.
        StartApp.nextStarted()

        val launch = AppRunner.launch()
        // With adverts stored, the countdown starts at 5 and the screen finishes between 5400 and
        // 5600 ms.
        assertEquals(View.VISIBLE, launch.findViewById<View>(R.id.rl_launch_countDown).visibility)
        assertEquals("5", launch.findViewById<TextView>(R.id.tv_countDown).text)
        AppRunner.run(5400)
        assertFalse(launch.isFinishing)
        AppRunner.run(200)
        assertTrue(launch.isFinishing)
        // Running out the countdown starts Main with no data.
        assertNull(StartApp.nextStarted()!!.data)

        val tapped = AppRunner.launch()
        // Tapping the advert image forwards its target as the data of Main's intent. Main then
        // opens AppDetailsActivity for app 101.
        tapped.findViewById<View>(R.id.iv_launch_img).performClick()
        val toMain = StartApp.nextStarted()!!
        assertEquals("fystore://open/details?appID=101", toMain.dataString)
        AppRunner.start(toMain)
        val details = StartApp.nextStarted()!!
        assertEquals(AppDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(101, details.getIntExtra("id", 0))

        val skipped = AppRunner.launch()
        // Tapping the countdown finishes the launch screen at once and starts Main.
        skipped.findViewById<View>(R.id.rl_launch_countDown).performClick()
        assertTrue(skipped.isFinishing)
        assertEquals(MainActivity::class.java.name, StartApp.nextStarted()!!.component!!.className)
    }

    @Test
    fun tabsSwitchByTapAndSwipe() {
        // an older version of a server app on the phone: the User tab's update card counts it
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = "com.example.game.match"
            it.applicationInfo = ApplicationInfo().apply { packageName = it.packageName }
        })
        val main = mainFromLauncher() as AppCompatActivity
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // The indicator's children are the tab buttons. Child 1 shows pager position 1.
        main.findViewById<ViewGroup>(R.id.alphaIndicator).getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        // The Game tab's fragment is picked by its categoryCode argument, since several
        // ThemeFragments are attached.
        val game = main.supportFragmentManager.fragments.filterIsInstance<ThemeFragment>().first { it.arguments!!.getString("categoryCode") == "Game" }
        val packages = game.view!!.findViewById<RecyclerView>(R.id.rv_theme_app_list)
        val apps = game.view!!.findViewById<RecyclerView>(R.id.rv_theme_app)
        assertTrue(AppRunner.runUntil { packages.childCount > 0 && apps.childCount > 0 })
        assertEquals(listOf(2, 5, 4, 3), types(packages))
        assertEquals(listOf("新游速递", "动作大作"), rows(packages, R.id.tv_home_package_title))
        assertEquals(serverTitles(101, 102, 103, 104, 105), rows(apps, R.id.tv_title).sorted())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_downloadCenter).visibility)

        val y = pager.height / 2f
        var t = SystemClock.uptimeMillis()
        // A swipe from the right edge to x=10 in four moves, 10 ms apart, with ACTION_UP 50 ms
        // after down. It moves the pager on by one page once the second has passed.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.width - 10f, y, 0))
        for (x in 4 downTo 1) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * (5 - x), MotionEvent.ACTION_MOVE, pager.width * x / 5f, y, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, y, 0))
        AppRunner.run(1000)
        assertEquals(2, pager.currentItem)

        // Child 3 is the User tab. Its texts include the count of pending updates.
        main.findViewById<ViewGroup>(R.id.alphaIndicator).getChildAt(3).performClick()
        AppRunner.run(1000)
        val user = StartApp.screenTexts(main.window.decorView)
        assertTrue(user.toString(), user.containsAll(listOf("等1个更新", "下载管理", "应用卸载", "安装包管理", "清理缓存", "设置")))
    }

    @Test
    fun updateDialogOnlyWhenTheServerHasANewerVersion() {
        val dialog = { ShadowDialog.getShownDialogs().filterIsInstance<VersionUpdateDialog>().firstOrNull { it.isShowing } }
        // The request carries versionCode 4, and a server version equal to it shows no dialog.
        // Raising it to 5 shows the update dialog with the server's version name.
        server.data.getAsJsonArray("AppVersions")[0].asJsonObject.addProperty("Version", 4)
        AppRunner.start(Intent(app, MainActivity::class.java))
        AppRunner.run(2000)
        assertEquals("4", server.posted("GetAppVersion").single()["versionCode"])
        assertNull(dialog())

        server.data.getAsJsonArray("AppVersions")[0].asJsonObject.addProperty("Version", 5)
        AppRunner.start(Intent(app, MainActivity::class.java))
        assertTrue(AppRunner.runUntil(3000) { dialog() != null })
        assertTrue(StartApp.screenTexts(dialog()!!.window!!.decorView).contains("1.0.3"))
    }

    @Test
    fun searchBoxRotatesThroughEveryHotWordAndSearchesTheShownOne() {
        val main = mainFromLauncher()
        val box = main.findViewById<TextView>(R.id.et_titleBar_search)
        // Up to 10 s are allowed for the first hint to appear; each following hint comes 3 s
        // later.
        assertTrue(AppRunner.runUntil(10000) { box.hint == "大家正在搜：文件管家" })
        AppRunner.run(3000)
        assertEquals("大家正在搜：开心消消乐", box.hint)
        AppRunner.run(3000)
        assertEquals("大家正在搜：极速视频", box.hint)   // the first word is not shown twice in a row
        // Tapping the box opens search with the word the hint shows at that moment.
        box.performClick()
        val search = StartApp.nextStarted()!!
        assertEquals(AppSearchActivity::class.java.name, search.component!!.className)
        assertEquals("极速视频", search.getStringExtra("SearchText"))
    }

    @Test
    fun storedTasksShowOnStartInBadgeAndRows() {
        // The task is saved before launch, so Main reads it on start.
        DownloadTaskEntity().apply { appID = 101; packName = "com.example.game.match"; downloadType = 14 }.save()
        assertEquals(1, DownloadManager().getTaskList().size)   // a manager made just now sees it
        val main = mainFromLauncher()
        main.findViewById<ViewGroup>(R.id.alphaIndicator).getChildAt(1).performClick()
        // Tab 1 shows the download badge counting the one stored task.
        assertEquals("1", main.findViewById<TextView>(R.id.mbtv_badge_download).text)
        main.findViewById<ViewGroup>(R.id.alphaIndicator).getChildAt(0).performClick()
        AppRunner.run(500)
        val list = main.findViewById<RecyclerView>(R.id.rv_home_app_list)
        // Finds app 101's row by its index in Home's list. Its button shows the stored task's
        // state instead of the download label.
        val row = list.getChildAt(homeApps(main).indexOf(serverTitles(101).single()))
        assertEquals("继续", row.findViewById<DownloadProgressButton>(R.id.btn_download_submit).currentText)
    }
}
