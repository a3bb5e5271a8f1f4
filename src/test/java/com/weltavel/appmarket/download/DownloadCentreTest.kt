/*
 * Drives the download centre screens against the local market server. setUp starts the server and
 * readies downloads. Each test sets up installed packages or stored tasks, then opens a
 * DownloadManageActivity by its type extra or through the User tab and taps rows and dialogs. It
 * then checks DownloadTaskStore, the list adapters and what the server received. The app's threads
 * talk to the server, so every check after a tap follows a timed run.
 */
package com.weltavel.appmarket.download

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.Phone
import com.weltavel.aihuanji.commonres.widgets.dialog.LoadingDialog
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.ui.fragment.download.ApkManageFragment
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.download.DownloadTaskStore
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
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The download centre: the task queue (1001), the uninstaller (1002) and the updates (1003). */
@RunWith(RobolectricTestRunner::class)
class DownloadCentreTest {
    private lateinit var server: MarketServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppRunner.startServer()
        DownloadPhone.prepare()
    }

    @After
    fun tearDown() {
        // Released first, so no download is still reaching the server when it stops.
        Phone.releaseDownloads()
        server.stop()
    }

    /**
     * Registers a package with the given version code. versionName is "0." followed by the code,
     * so code 1 reads "0.1".
     */
    private fun install(pkg: String, label: String, versionCode: Int) = shadowOf(app.packageManager).installPackage(PackageInfo().also {
        it.packageName = pkg
        it.versionName = "0.$versionCode"
        it.versionCode = versionCode
        it.applicationInfo = ApplicationInfo().also { ai -> ai.packageName = pkg; ai.nonLocalizedLabel = label }
    })

    private fun title(activity: DownloadManageActivity) = activity.findViewById<TextView>(R.id.tv_titleBar_left).text.toString()

    @Test
    fun queueDeletesSelectedAndLongPressedTasksWithTheirRows() {
        for ((name, pkg) in listOf("极速视频" to "com.example.app.video", "悦聊" to "com.example.app.chat"))
            DownloadTaskStore.addTask(DownloadTaskEntity().also {
                it.title = name; it.appName = name; it.packName = pkg; it.appVersion = "1.0"; it.downloadType = 14
                it.downloadUrl = "${server.baseUrl()}/files/apk/$pkg.apk"
            })
        assertEquals(2, DownloadManager().getTaskList().size) // a manager just made lists them at once
        val queue = AppRunner.start(Intent(app, DownloadManageActivity::class.java).putExtra("type", 1001))
        // The RecyclerView is reached through the parent of one of its rows.
        val list = DownloadPhone.row(queue, R.id.rv_list).parent as RecyclerView
        assertEquals(2, list.adapter!!.itemCount)

        // Edit mode makes a tap on a row select it for the delete below.
        queue.findViewById<View>(R.id.tv_option_edit).performClick()
        DownloadPhone.rowOf(list, "极速视频")!!.performClick()
        queue.findViewById<View>(R.id.tv_option_deleteCheck).performClick()
        // 200 ms lets the deletion reach both the store and the adapter before they are read.
        AppRunner.run(200)
        assertEquals(listOf("悦聊"), DownloadTaskStore.getTaskList().map { it.title })
        assertNull(DownloadPhone.rowOf(list, "极速视频"))

        queue.findViewById<View>(R.id.tv_option_cancel).performClick()
        DownloadPhone.rowOf(list, "悦聊")!!.performLongClick()
        // The long press asks for confirmation in a dialog, and tapping the dialog's button with
        // that text confirms.
        DownloadPhone.tap(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        AppRunner.run(200)
        assertEquals(0, DownloadTaskStore.taskCount)
        assertEquals(0, list.adapter!!.itemCount)
        // With no rows left, the empty card takes the place of the list card.
        assertEquals(View.VISIBLE, queue.findViewById<View>(R.id.cv_empty).visibility)
        assertEquals(View.GONE, queue.findViewById<View>(R.id.cv_download_list).visibility)
    }

    @Test
    fun updateListShowsAnInstalledAppWithALowerVersion() {
        install("com.example.app.music", "轻听音乐", 1) // the server has VersionCode 281
        val launch = AppRunner.launch() // scans the installed apps and asks the server for newer ones
        AppRunner.runUntil(8000) { launch.isFinishing }
        // Waits for the update query itself, then 500 ms more so its reply can be applied.
        AppRunner.runUntil { server.posted("GetAppListByAppKey").isNotEmpty() }
        AppRunner.run(500)
        // openFromUserTab(null) gives Main and the updates screen, as the assertions on both show.
        val (main, updates) = DownloadPhone.openFromUserTab(null)
        assertEquals("等1个更新", main.findViewById<TextView>(R.id.tv_option_content).text)
        val row = DownloadPhone.row(updates, R.id.rv_update_list)
        assertEquals("轻听音乐", row.findViewById<TextView>(R.id.tv_download_title).text)
        // The server's version code 281 shows as 2.8.1, with one digit for each part.
        assertEquals("2.8.1", row.findViewById<TextView>(R.id.tv_download_version).text)
        assertEquals("更新", row.findViewById<DownloadProgressButton>(R.id.btn_download_submit).currentText)
        assertEquals("应用更新(1)", title(updates))

        updates.findViewById<View>(R.id.tv_update).performClick() // 一键更新, then confirm
        DownloadPhone.tap(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // The one-tap update must leave exactly one task in the store, with download type 18,
        // within the default 10 s.
        assertTrue(AppRunner.runUntil { DownloadTaskStore.getTaskList().singleOrNull()?.downloadType == 18 })
        assertEquals("202", server.posted("DownloadApps").single()["AppIDs"])
    }

    @Test
    fun userTabShowsAnIconForEachOfUpToThreeUpdates() {
        val outdated = listOf("com.example.app.music" to "轻听音乐", "com.example.app.video" to "极速视频", "com.example.app.chat" to "悦聊")
        for ((pkg, label) in outdated) install(pkg, label, 1)
        val launch = AppRunner.launch() // scans the installed apps and asks the server for newer ones
        AppRunner.runUntil(8000) { launch.isFinishing }
        val main = DownloadPhone.openFromUserTab(null).first
        val count = main.findViewById<TextView>(R.id.tv_option_content)
        fun icons() = listOf(R.id.iv_app_img1, R.id.iv_app_img2, R.id.iv_app_img3).map { main.findViewById<View>(it).visibility }
        // The count fills in asynchronously, so it is polled rather than read once.
        assertTrue(AppRunner.runUntil { count.text == "等3个更新" })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), icons())

        // the server stops offering two of them; the update page asks it again
        for (app in server.data.getAsJsonArray("Apps").map { it.asJsonObject })
            // The last two packages get VersionCode 1, equal to the installed code, so they are no
            // longer newer than what is installed.
            if (app["AppKey"].asString in outdated.drop(1).map { it.first }) app.addProperty("VersionCode", 1)
        main.findViewById<View>(R.id.cl_update_app).performClick()
        // Brings up the update page, whose fresh query updates Main's count and icons.
        AppRunner.followStarted()
        assertTrue(AppRunner.runUntil { count.text == "等1个更新" })
        // With one update left, only the first icon stays visible and the other two are gone.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), icons())
    }

    @Test
    fun apkManagerOnAnEmptyFolderIsOneScreenThatRescansAndShowsItsEmptyCard() {
        // Empties the download folder, so the scan finds nothing.
        File(DownloadHelper.downloadPath).deleteRecursively()
        val screen = Robolectric.buildActivity(DownloadManageActivity::class.java,
                Intent(app, DownloadManageActivity::class.java).putExtra("type", 1004)).setup()
        screen.recreate() // as after a rotation: the screen it restores is the only one
        val apks = screen.get()
        // Restoring after recreate must not add a second ApkManageFragment.
        assertEquals(1, apks.supportFragmentManager.fragments.filterIsInstance<ApkManageFragment>().size)
        apks.findViewById<View>(R.id.include_empty).performClick()
        AppRunner.run(500)
        // The loading dialog of the rescan must be closed again after 500 ms.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().none { it.isShowing })
        assertEquals(View.VISIBLE, apks.findViewById<View>(R.id.include_empty).visibility)
    }

    @Test
    fun uninstallGoesOnAfterEachRemoval() {
        install("com.example.app.torch", "手电筒", 11)
        install("com.example.app.chat", "悦聊", 402)
        val uninstaller = DownloadPhone.openFromUserTab(1).second
        assertEquals("应用卸载", title(uninstaller))
        val list = DownloadPhone.row(uninstaller, R.id.rv_list).parent as RecyclerView
        DownloadPhone.rowOf(list, "手电筒")!!.performClick()
        DownloadPhone.rowOf(list, "悦聊")!!.performClick()
        // Drains the intents started so far, so asked() sees only the delete requests.
        Phone.startedIntents()
        uninstaller.findViewById<View>(R.id.tv_delete).performClick()
        fun asked() = Phone.startedIntents().filter { it.action == Intent.ACTION_DELETE }.map { it.data!!.schemeSpecificPart }
        // A single delete request is asked for at first. Which package comes first is not fixed,
        // so the other one is worked out from it.
        val first = asked().single()
        val second = if (first == "com.example.app.torch") "com.example.app.chat" else "com.example.app.torch"
        val rows = list.adapter!!.itemCount

        // The screen makes its next delete request only after this removal broadcast arrives.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$first")))
        AppRunner.run(300)
        assertEquals(rows - 1, list.adapter!!.itemCount)
        // asked() drains again, so it holds only the request that followed the removal.
        assertEquals(listOf(second), asked())
    }
}
