/*
 * Robolectric tests cover the home fragment, the task center and the rows of two task adapters,
 * each against a local market server started and stopped around every test. The first test hosts
 * MainFragment and waits for ten recommended apps and a Mapping request. It then checks the
 * visible texts and the banner pages, and counts taps on the title bar. The last test binds one
 * app to both adapters, rebinds them to another app and sends progress for the first app, which
 * must leave the rebound rows unchanged. It then rebinds a package row to check that its inner
 * list follows.
 */
package com.weltavel.appmarket.ui.fragment.main

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.weltavel.aihuanji.commonres.widgets.banner.Banner
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.examples.FragmentHost
import com.weltavel.appmarket.examples.firstPackage
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.ui.activity.InfoActivity
import com.weltavel.appmarket.ui.activity.TaskCenterActivity
import com.weltavel.appmarket.ui.adapter.DownloadTaskAdapter
import com.weltavel.appmarket.ui.adapter.MainTaskAdapter
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.widgets.button.DownloadProgressButton
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    private lateinit var server: MarketServer
    /**
     * A getter, so shadowOf(app) always reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() { server = AppRunner.startServer() }
    @After fun stop() = server.stop()

    @Test
    fun hostedItShowsTheServersTasksAndFiveTapsOnTheTitleOpenTheDeviceInfo() {
        val host = FragmentHost.host(MainFragment.newInstance())
        // Both conditions must hold, and the extra run(500) gives queued UI work time to render
        // before the texts are read.
        assertTrue(AppRunner.runUntil { AdvertManager.getRecommendAppList().size == 10 && server.posted("Mapping").isNotEmpty() })
        AppRunner.run(500)
        val texts = AppRunner.visibleTexts(host.window.decorView)
        // Texts from the header, a package summary, its install-all button and an app row must all
        // be visible at once, so every section has rendered.
        assertTrue(texts.containsAll(listOf("今日推荐", "4个应用 | 共164.0MB", "一键安装", "开心消消乐", "12.5万次下载 | 34.00MB")))
        // The Banner's first child is its ViewPager, and its adapter count of 3 is the number of
        // banner pages.
        assertEquals(3, (host.findViewById<Banner>(R.id.banner)!!.getChildAt(0) as ViewPager).adapter!!.count)

        val title = host.findViewById<View>(R.id.tv_titleBar_title)!!
        // Four taps must start nothing, and only the fifth opens InfoActivity.
        repeat(4) { title.performClick() }
        assertNull(shadowOf(app).nextStartedActivity)
        title.performClick()
        val info = AppRunner.followStarted()!!
        assertTrue(info is InfoActivity)
        // InfoActivity's first visible text holds JSON that carries the app's own package name
        // under "pkg".
        assertTrue(AppRunner.visibleTexts(info.window.decorView)[0].contains("\"pkg\":\"com.weltavel.appmarket\""))
    }

    @Test
    fun taskCenterShowsItsTitleAndBothTabs() {
        val center = AppRunner.start(Intent(app, TaskCenterActivity::class.java))
        AppRunner.run(500)
        // Both tab labels and the title must be visible, and the pager count confirms exactly two
        // pages.
        assertTrue(AppRunner.visibleTexts(center.window.decorView).containsAll(listOf("任务中心", "下载队列", "全部应用")))
        assertEquals(2, center.findViewById<ViewPager>(R.id.vp_pager)!!.adapter!!.count)
    }

    @Test
    fun reboundRowsNoLongerFollowTheirFormerAppOrPackage() {
        val host = Robolectric.buildActivity(FragmentHost::class.java).setup().get()
        // Takes the first two apps of the first package, a to bind first and b to rebind to.
        val (a, b) = firstPackage().AppList
        val tasks = arrayListOf(DownloadManager.impl.appConvertMainTask(a))
        // The queue row holds the same DownloadTaskEntity as the main task, so both adapters show
        // one task.
        val queue = arrayListOf(tasks[0].downloadTaskEntity!!)
        val adapters = listOf(MainTaskAdapter(host, tasks), DownloadTaskAdapter(host, queue))
        val lists = adapters.map { RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); adapter = it } }
        host.setContentView(LinearLayout(host).apply { lists.forEach { addView(it) } })
        AppRunner.run(100)
        // Row 0 is rebound to app b, and notifyDataSetChanged rebinds the existing views instead
        // of creating new ones.
        tasks[0] = DownloadManager.impl.appConvertMainTask(b)
        queue[0] = tasks[0].downloadTaskEntity!!
        adapters.forEach { it.notifyDataSetChanged() }
        AppRunner.run(100)
        // The event carries a's AppID and package, with type 17 at 50 of 100 bytes. A row still
        // listening for a would show progress instead of the download label checked next.
        RxBus.getBus().send(DownloadTaskEntity().apply { appID = a.AppID; packName = a.AppKey; downloadType = 17; downloadSoFarBytes = 50; downloadTotalBytes = 100 })
        AppRunner.run(200)
        lists.forEach { assertEquals("下载", it.getChildAt(0).findViewById<DownloadProgressButton>(R.id.btn_submit).currentText) }

        // a package row rebound to another package lists that package's apps
        tasks[0] = DownloadManager.impl.appPackageConvertMainTask(firstPackage())
        adapters[0].notifyDataSetChanged()
        AppRunner.run(100)
        // Removing the first of the package's four apps leaves 3, so a row that kept its earlier
        // inner list would show the wrong count.
        tasks[0] = DownloadManager.impl.appPackageConvertMainTask(firstPackage().apply { AppList.removeAt(0) })
        adapters[0].notifyDataSetChanged()
        AppRunner.run(100)
        assertEquals(3, lists[0].getChildAt(0).findViewById<RecyclerView>(R.id.rv_list_pack_app).adapter!!.itemCount)
    }
}
