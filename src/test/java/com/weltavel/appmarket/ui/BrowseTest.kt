/*
 * Drives the browse screens under Robolectric at a fixed 360x640dp xhdpi size, checked against the
 * MarketServer data. Each test makes the call a caller would: an IntentNavigator method, a home
 * tap, a deep link or an advert. It then captures the Intent the app started and opens that Intent
 * through AppRunner. Rows are read from RecyclerViews once their adapters hold the expected count.
 * Taps are checked by the AppDetailsActivity or ClassifyDetailsActivity intent they start. Several
 * tests edit server.data, the JSON the server answers from, before opening a screen, so the edit
 * shapes that screen's response.
 */
package com.weltavel.appmarket.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.common.AdvertEntity
import com.weltavel.appmarket.ui.activity.AppListActivity
import com.weltavel.appmarket.ui.activity.ClassifyActivity
import com.weltavel.appmarket.ui.activity.ClassifyDetailsActivity
import com.weltavel.appmarket.ui.activity.MainActivity
import com.weltavel.appmarket.ui.activity.RankingAppListActivity
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.IntentNavigator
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The browse screens, each opened as its caller opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BrowseTest {
    private lateinit var server: MarketServer
    private lateinit var caller: Activity

    @Before
    fun setUp() {
        server = AppRunner.startServer()
        // A bare Activity, created, started and resumed by setup(), serves as the context the
        // navigator starts screens from.
        caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /** The last intent the app started for [cls], or null; earlier ones are dropped. */
    private fun started(cls: Class<*>): Intent? {
        // Reads the application's started-activity record, which all the screens share.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        while (true) {
            // nextStartedActivity removes the intent it returns, so the loop empties the record.
            // Later calls then see only intents started after this one, and non-matching intents
            // are discarded along the way.
            val i = app.nextStartedActivity ?: return found
            if (i.component?.className == cls.name) found = i
        }
    }

    private fun open(cls: Class<*>, go: () -> Unit): Activity {
        go()
        // The screen is created from exactly the extras the navigator put in. The !! fails the
        // test if no intent for that class was started.
        return AppRunner.start(started(cls)!!)
    }

    private fun list(a: Activity, id: Int = R.id.recyclerView) = a.findViewById<RecyclerView>(id)

    /** The titles of [rv]'s rows once it has [count] of them. */
    private fun titles(rv: RecyclerView, count: Int, title: Int = R.id.tv_title): List<String> {
        // Waits for the adapter to report exactly count items, then runs 100 ms more so the rows
        // are laid out and bound. findViewHolderForAdapterPosition returns null for rows that are
        // not laid out, which the !! turns into a failure.
        assertTrue(AppRunner.runUntil { rv.adapter != null && rv.adapter!!.itemCount == count })
        AppRunner.run(100)
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(title).text.toString() }
    }

    /**
     * Clicks the whole item view, which fires the listener the adapter set on the row, not an
     * inner button.
     */
    private fun tapRow(rv: RecyclerView, position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun detailsIdAfter(tap: () -> Unit): Int {
        tap()
        // The -1 default marks a details intent with no id extra; no assertion accepts it.
        return started(AppDetailsActivity::class.java)!!.getIntExtra("id", -1)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun drag(v: View, fromY: Float, toY: Float) {
        // Down, move and up share down time t and run 50 ms apart at x=10. An upward drag (fromY
        // greater than toY) at the list end asks for more, and a downward drag at the top pulls to
        // refresh.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, fromY, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, toY, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, toY, 0))
    }

    @Test
    fun appListByCodeAndByIdShowsThePackageAndOpensDetails() {
        // HomeBase is a package code. The title bar then shows the name the server gives that
        // package, not a name passed in.
        val byCode = open(AppListActivity::class.java) { IntentNavigator.gotoAppList(caller, "HomeBase") }
        assertEquals(listOf("开心消消乐", "极速视频", "欢乐斗地主", "文件管家", "轻听音乐"), titles(list(byCode), 5))
        assertEquals("精品推荐", text(byCode, R.id.tv_titleBar_left))
        assertEquals(201, detailsIdAfter { tapRow(list(byCode), 1) })
        byCode.findViewById<View>(R.id.iv_titleBar_right_option_download).performClick()
        assertEquals(1001, shadowOf(byCode).nextStartedActivity.getIntExtra("type", 0))

        // A package section (by id) binds its rows to their download tasks too: the installed app reads 运行.
        val installed = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.game.match"; name = "Main" } }
        // Registering a launcher activity for this package makes the package manager's launcher
        // query report it as installed.
        shadowOf(caller.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), installed)
        AppInstallHelper.allAppList.clear() // no scan snapshot left by an earlier test: the system is asked
        // 8 is a package id. The title passed here is replaced by the server's package name, as
        // the title-bar assertion shows.
        val byId = open(AppListActivity::class.java) { IntentNavigator.gotoAppList(caller, 8, "应用列表") }
        assertEquals(listOf("开心消消乐", "天天跑酷", "欢乐斗地主", "像素冒险"), titles(list(byId), 4))
        assertEquals("游戏热榜", text(byId, R.id.tv_titleBar_left))
        // Row 0 is the app whose package was registered above, so its button shows the installed
        // state instead of the download label.
        val button = list(byId).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<DownloadProgressButton>(R.id.btn_download_submit)
        assertEquals("运行", button.currentText)
        assertEquals(104, detailsIdAfter { tapRow(list(byId), 3) })
    }

    @Test
    fun rankingShowsThePodiumThenTheRestAndOpensDetails() {
        val a = open(RankingAppListActivity::class.java) { IntentNavigator.gotoRankList(caller, "GameRank") }
        // The ranking screen splits its package: three apps fill the first, second and third
        // podium views and only the remaining two reach the list.
        assertEquals(listOf("欢乐斗地主", "数独大师"), titles(list(a), 2))
        assertEquals("游戏排行", text(a, R.id.tv_titleBar_left))
        assertEquals(listOf("天天跑酷", "开心消消乐", "像素冒险"), listOf(R.id.tv_title_first, R.id.tv_title_second, R.id.tv_title_third).map { text(a, it) })
        assertEquals("下载", a.findViewById<DownloadProgressButton>(R.id.btn_submit_second).currentText)
        // The podium's second image opens app 101, while list row 1 opens app 105.
        assertEquals(101, detailsIdAfter { a.findViewById<View>(R.id.iv_img_second).performClick() })
        assertEquals(105, detailsIdAfter { tapRow(list(a), 1) })
    }

    @Test
    fun rankingPodiumHoldsEachAppOnceAndErrorsShowTheServersMessage() {
        // Only 101 is flagged top: the podium fills up from the list without repeating it.
        for (app in server.data.getAsJsonArray("Apps")) (app as JsonObject).apply { if (get("AppID").asInt in listOf(102, 104)) addProperty("IsTop", 0) }
        // Renaming the GameRank package record makes the request for that code find nothing, so
        // the server answers with its error message.
        val rank = server.data.getAsJsonArray("Packages").map { it as JsonObject }.first { it.get("PackageCode")?.asString == "GameRank" }
        rank.addProperty("PackageCode", "Gone")
        val a = open(RankingAppListActivity::class.java) { IntentNavigator.gotoRankList(caller, "GameRank") }
        // The server's own message reaches the user (the handler ran on the io thread before).
        assertTrue(AppRunner.runUntil { ShadowToast.getTextOfLatestToast() == "未找到该专题" })
        // The code is restored before the retry, so tapping the empty view reloads real data into
        // the list and the podium.
        rank.addProperty("PackageCode", "GameRank")
        a.findViewById<View>(R.id.include_empty).performClick()
        assertEquals(listOf("欢乐斗地主", "数独大师"), titles(list(a), 2))
        assertEquals(listOf("天天跑酷", "开心消消乐", "像素冒险"), listOf(R.id.tv_title_first, R.id.tv_title_second, R.id.tv_title_third).map { text(a, it) })

        // opened with a title and no package code, the screen shows its title
        val untitled = AppRunner.start(Intent(caller, RankingAppListActivity::class.java).putExtra(RankingAppListActivity.RANKING_TITLE, "游戏排行"))
        assertEquals("游戏排行", text(untitled, R.id.tv_titleBar_left))
    }

    @Test
    fun classifyFromHomeShowsCategoriesAndAChipOpensItsTab() {
        val main = AppRunner.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        val options = list(main, R.id.rv_home_option)
        // The home options row binds asynchronously. Position 2 is the entry that starts
        // ClassifyActivity.
        assertTrue(AppRunner.runUntil { options.findViewHolderForAdapterPosition(2) != null })
        tapRow(options, 2)
        val a = AppRunner.start(started(ClassifyActivity::class.java)!!)
        val tabs = a.findViewById<ViewGroup>(R.id.commonTabLayout)
        // Each child of the tab layout is itself the TextView label of one tab.
        assertEquals(listOf("应用", "游戏"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // Tab 1 switches the pager. The extra 200 ms lets the page fragment attach before its
        // texts are polled.
        tabs.getChildAt(1).performClick()
        AppRunner.run(200)
        assertTrue(AppRunner.runUntil { AppRunner.visibleTexts(a.window.decorView).containsAll(listOf("游戏", "休闲益智", "动作冒险", "棋牌桌游")) })
        val rows = page(a).findViewById<RecyclerView>(R.id.recyclerView)
        // Each category row nests its own RecyclerView of sub-category chips under the same id as
        // the outer list.
        val chips = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        tapRow(chips, 1)
        val intent = started(ClassifyDetailsActivity::class.java)!!
        // Chip 1 is sent as position 2, because position 0 stands for the whole category, as the
        // genre_root header tap below checks.
        assertEquals(2, intent.getIntExtra("position", -1))
        assertEquals("游戏", intent.getStringExtra("title"))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.genre_root).performClick()
        assertEquals(0, started(ClassifyDetailsActivity::class.java)!!.getIntExtra("position", -1))
    }

    /** The view of the pager's current page, as the pager shows it (also a page the system restored). */
    private fun page(a: Activity): View {
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>.
        // Looking a page up by that tag also finds a fragment the fragment manager restored after
        // recreation, instead of one the adapter made.
        return (a as FragmentActivity).supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${pager.currentItem}")!!.view!!
    }

    private fun classifyDetailsIntent(position: Int): Intent {
        // Maps position 0 to the first row's header and position n to chip n-1. This matches the
        // position extra ClassifyDetailsActivity receives; for example, position 2 taps chip 1.
        val a = open(ClassifyActivity::class.java) { IntentNavigator.gotoCategoryPage(caller, "Game") }
        val rows = list(a)
        assertTrue(AppRunner.runUntil { rows.findViewHolderForAdapterPosition(0) != null })
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        if (position == 0) row.findViewById<View>(R.id.genre_root).performClick()
        else tapRow(row.findViewById(R.id.recyclerView), position - 1)
        return started(ClassifyDetailsActivity::class.java)!!
    }

    @Test
    fun classifyDetailsShowsTheSubCategoryAndPagesTheWholeCategory() {
        val a = AppRunner.start(classifyDetailsIntent(2))
        assertEquals("游戏", text(a, R.id.tv_titleBar_left))
        assertTrue(AppRunner.visibleTexts(a.findViewById(R.id.slidingTabLayout)).containsAll(listOf("全部", "休闲益智", "动作冒险", "棋牌桌游")))
        val tabs = a.findViewById<ViewGroup>(R.id.slidingTabLayout).getChildAt(0) as ViewGroup
        // The sliding tab strip's first child holds one view per tab. Position 2 from the intent
        // selects the third tab, after the whole-category tab.
        assertEquals(listOf(false, false, true, false), (0 until tabs.childCount).map { tabs.getChildAt(it).isSelected })
        val rv = page(a).findViewById<RecyclerView>(R.id.recyclerView)
        // The chosen sub-category's page lists only its own two apps, and row 0 opens app 102.
        assertEquals(listOf("天天跑酷", "像素冒险"), titles(rv, 2))
        assertEquals(102, detailsIdAfter { tapRow(rv, 0) })

        // "全部" pages through the whole category, 10 at a time; a failed page keeps the rows and is
        // asked for again; pull-to-refresh starts again, and clears the rows of an emptied category.
        val apps = server.data.getAsJsonArray("Apps")
        // Eight copies of the first app, ids 106 to 113, bring the category to 13 apps. That is a
        // first page of 10 and a second of 3, as the counts below show.
        for (id in 106..113) apps.add(apps[0].deepCopy().asJsonObject.apply { addProperty("AppID", id); addProperty("AppTitle", "游戏$id") })
        val all = AppRunner.start(classifyDetailsIntent(0))
        val allRv = page(all).findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppRunner.runUntil { allRv.adapter?.itemCount == 10 })
        // Scrolling to the last of the 10 rows puts the list at its end, so the upward drag asks
        // for the next page instead of refreshing.
        allRv.scrollToPosition(9)
        AppRunner.run(100)
        ShadowToast.reset()
        // While the property points elsewhere, the next page request fails and shows a toast. The
        // property is set back as soon as that toast appears.
        System.setProperty("appmarket.server", "http://127.0.0.1:9")   // nothing answers: the next page fails
        drag(page(all).findViewById(R.id.refreshLayout), 500f, 100f)
        assertTrue(AppRunner.runUntil { ShadowToast.getTextOfLatestToast() != null })
        System.setProperty("appmarket.server", server.baseUrl())
        // After the failed page, the refresh layout stays visible with its 10 rows. The same
        // upward drag then asks again and brings the count to 13.
        assertEquals(View.VISIBLE, page(all).findViewById<View>(R.id.refreshLayout).visibility)
        drag(page(all).findViewById(R.id.refreshLayout), 500f, 100f)
        assertTrue(AppRunner.runUntil { allRv.adapter?.itemCount == 13 })
        // The successful load-more asked for page 2, so the failed attempt did not move the page
        // on.
        assertEquals("2", server.posted("GetAppList").last()["pageIndex"])
        allRv.scrollToPosition(0)
        AppRunner.run(100)
        // The request count taken before the downward pull shows when the refresh request has
        // arrived. Its result replaces all 13 rows with the first page of 10.
        val requests = server.posted("GetAppList").size
        drag(page(all).findViewById(R.id.refreshLayout), 100f, 500f)
        AppRunner.runUntil { server.posted("GetAppList").size > requests }
        AppRunner.run(300)
        assertEquals(10, allRv.adapter!!.itemCount)
        // With every app removed from the server data, a refresh returns nothing and the list
        // drops all its child views.
        while (apps.size() > 0) apps.remove(0)
        drag(page(all).findViewById(R.id.refreshLayout), 100f, 500f)
        assertTrue(AppRunner.runUntil { allRv.childCount == 0 })
    }

    @Test
    fun classifyDetailsRebuiltByTheSystemKeepsItsCategory() {
        // The screen is built with Robolectric's controller instead of AppRunner, so that
        // recreate() can be called on it.
        val screen = Robolectric.buildActivity(ClassifyDetailsActivity::class.java, classifyDetailsIntent(2)).setup()
        assertEquals(listOf("天天跑酷", "像素冒险"), titles(page(screen.get()).findViewById(R.id.recyclerView), 2))
        // recreate() destroys and rebuilds the activity as a configuration change would. The
        // restored page must still show the sub-category chosen by position 2.
        screen.recreate()
        assertEquals(listOf("天天跑酷", "像素冒险"), titles(page(screen.get()).findViewById(R.id.recyclerView), 2))
    }

    @Test
    fun appDetailsShowsTheServersAppAndItsScreenshotsAndLists() {
        val a = open(AppDetailsActivity::class.java) { IntentNavigator.gotoAppDetails(caller, 101, null, null) }
        assertTrue(AppRunner.runUntil { text(a, R.id.tv_appName) == "开心消消乐" })
        assertEquals("下载", a.findViewById<DownloadProgressButton>(R.id.btn_submit).currentText)
        val shots = list(a, R.id.rv_list_img)
        // The screenshot list binds asynchronously. Tapping screenshot 1 opens a dialog, checked
        // as the latest dialog shown.
        assertTrue(AppRunner.runUntil { shots.findViewHolderForAdapterPosition(1) != null })
        tapRow(shots, 1)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("数独大师"), titles(list(a, R.id.rv_list_recommend), 1, R.id.tv_home_app_title))
        assertEquals(105, detailsIdAfter { tapRow(list(a, R.id.rv_list_recommend), 0) })
        // Counts adapter items, not bound rows, so all 8 entries count even if fewer are laid out.
        assertEquals(8, list(a, R.id.rv_list_download).adapter!!.itemCount)
    }

    private fun deepLink(url: String): Intent? {
        // The URL is given as MainActivity's data. Intents for other screens started meanwhile,
        // MainActivity's own among them, are drained and ignored.
        AppRunner.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).setData(Uri.parse(url)))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val screens = listOf(AppListActivity::class.java.name, AppDetailsActivity::class.java.name)
        // generateSequence stops at the first null, so the record is emptied. lastOrNull yields
        // null when neither target screen was started.
        return generateSequence { app.nextStartedActivity }.lastOrNull { it.component?.className in screens }
    }

    @Test
    fun deepLinksOpenDetailsAndPackages() {
        assertEquals(101, deepLink("fystore://open/details?appID=101")!!.getIntExtra("id", -1))
        // A package link names its package by numeric id. The list shows that package's five apps
        // under the server's title.
        val byId = AppRunner.start(deepLink("fystore://open/package?packageID=24")!!)
        assertEquals(listOf("开心消消乐", "天天跑酷", "像素冒险", "欢乐斗地主", "数独大师"), titles(list(byId), 5))
        assertEquals("游戏排行", text(byId, R.id.tv_titleBar_left))
        // A package link naming no package opens nothing (it used to crash the main screen).
        assertNull(deepLink("fystore://open/package"))
    }

    @Test
    fun advertsOpenByTargetType() {
        // The checks show the routing: TargetType 1 starts an activity with the URL as its data, 2
        // routes an app link to details, and 3 with an unknown scheme starts nothing.
        fun advert(type: Int, url: String) = AdvertEntity().apply { TargetType = type; TargetUrl = url }
        IntentNavigator.gotoAdvertPager(caller, advert(1, "http://example.com/a"))
        assertEquals(Uri.parse("http://example.com/a"), shadowOf(caller).nextStartedActivity.data)
        // The app link goes through the same routing as a deep link and ends at details for app
        // 102.
        IntentNavigator.gotoAdvertPager(caller, advert(2, "fystore://open/details?appID=102"))
        assertEquals(102, started(AppDetailsActivity::class.java)!!.getIntExtra("id", -1))
        IntentNavigator.gotoAdvertPager(caller, advert(3, "nosuchapp://x"))
        assertNull(shadowOf(caller).nextStartedActivity)
    }

    @Test
    fun serverStatusCodesAreShownAsTheirMessages() {
        // The details intent is captured while the real server still answers, because reaching it
        // needs real category data.
        val details = classifyDetailsIntent(1)
        // Every request now gets the same status-code body. The answering server is stopped in
        // finally, so a failing assertion does not leave it running.
        val http = AppRunner.startServerAnswering("{\"StatusCode\":\"00000001\",\"Data\":\"\"}")
        try {
            val screens = listOf<() -> Unit>(
                    { open(AppListActivity::class.java) { IntentNavigator.gotoAppList(caller, "HomeBase") } },
                    { open(AppListActivity::class.java) { IntentNavigator.gotoAppList(caller, 8, "应用列表") } },
                    { open(RankingAppListActivity::class.java) { IntentNavigator.gotoRankList(caller, "GameRank") } },
                    { open(ClassifyActivity::class.java) { IntentNavigator.gotoCategoryPage(caller, "Game") } },
                    { AppRunner.start(details) })
            for (screen in screens) {
                // Resetting before each screen makes the check see only that screen's toast. The
                // same status code must show the same text on all five screens.
                ShadowToast.reset()
                screen()
                assertTrue(AppRunner.runUntil { ShadowToast.getTextOfLatestToast() != null })
                assertEquals("参数错误", ShadowToast.getTextOfLatestToast())
            }
        } finally {
            http.stop(0)
        }
    }
}
