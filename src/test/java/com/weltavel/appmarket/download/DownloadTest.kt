/*
 * Runs the app's download flows end to end in Robolectric against a MarketServer started fresh for
 * each test. Each test calls DownloadPhone.prepare, taps a download button on a screen, and then
 * uses awaitTask to poll DownloadTaskStore until its only task reaches a given downloadType. Most
 * tests then compare the saved file with the bytes the server serves at the task's URL. Tests that
 * pass network share ranges and slow with the connection it creates: the connection records Range
 * headers and throttles reads until the test clears slow.
 */
package com.weltavel.appmarket.download

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.liulishuo.filedownloader.util.FileDownloadHelper
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.Phone
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.ui.activity.MainActivity
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.download.DownloadTaskStore
import com.weltavel.appmarket.widgets.button.DownloadProgressButton
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.FilterInputStream
import java.io.InputStream
import java.io.File
import java.net.URL
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * Assigned in setUp before every test and stopped in tearDown.
     */
    private lateinit var server: MarketServer
    /**
     * A getter, so the application is fetched again on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppRunner.startServer()
    }

    @After
    fun tearDown() {
        Phone.releaseDownloads()
        server.stop()
    }

    /**
     * single() throws when the store holds no task or more than one, so every test here expects
     * exactly one download.
     */
    private fun task(): DownloadTaskEntity = DownloadTaskStore.getTaskList().single()

    private fun awaitTask(type: Int): DownloadTaskEntity {
        // Waits up to 15000 for the sole stored task to reach the type. With two tasks,
        // singleOrNull gives null and the wait keeps going.
        AppRunner.runUntil(15000) { DownloadTaskStore.getTaskList().singleOrNull()?.downloadType == type }
        // If the wait ends without a match, task() or this assertion fails and reports the state
        // actually stored.
        return task().also { assertEquals(type, it.downloadType) }
    }

    private fun openMain() = AppRunner.start(Intent(app, MainActivity::class.java))

    /**
     * Synchronized because the download's connection adds entries while the test thread reads the
     * list in its assertion.
     */
    private val ranges = Collections.synchronizedList(ArrayList<String>())
    /**
     * Volatile because the download's reading thread checks it and the test thread clears it.
     * JUnit makes a new instance per test, so every test starts with slow set.
     */
    @Volatile private var slow = true // 32 bytes per 200 ms while set

    /** The server over a connection that records its ranges and is slow while [slow] is set. */
    private val network = FileDownloadHelper.ConnectionCreator { url ->
        object : FileDownloadUrlConnection(url) {
            override fun addHeader(name: String, value: String) {
                // A resumed download sends a Range such as "bytes=1200-". Recording every value
                // lets the pause test prove that a resume happened.
                if (name == "Range") ranges.add(value)
                super.addHeader(name, value)
            }

            // Wraps the real stream so that each read can be delayed and shortened.
            override fun getInputStream(): InputStream = object : FilterInputStream(super.getInputStream()) {
                override fun read(b: ByteArray, off: Int, len: Int): Int {
                    if (slow) Thread.sleep(200)
                    // While slow is set, each read sleeps 200 and returns at most 32 bytes. A
                    // 3200-byte file would take 100 reads, about 20000 in total, which leaves time
                    // to pause or delete mid-transfer.
                    return super.read(b, off, if (slow) minOf(len, 32) else len)
                }
            }
        }
    }

    /** Main, a Home row, its details screen once its 相关推荐 rows are bound. */
    private fun openDetailsFromHome(): Activity {
        DownloadPhone.homeRow(openMain()).performClick()
        // Also waits for the first recommend row, so the details screen is bound before the caller
        // looks up its views.
        return AppRunner.followStarted()!!.also { DownloadPhone.row(it, R.id.rv_list_recommend) }
    }

    @Test
    fun rowDownloadRunsToCompletionRequestsInstallAndIsMarkedInstalled() {
        // onWifi false leaves the device off Wi-Fi, which is what makes the download tap raise the
        // confirmation dialog handled below.
        DownloadPhone.prepare(onWifi = false)
        val launch = AppRunner.launch()
        // The launch screen finishes on its own, and the screen it starts is taken as main.
        AppRunner.runUntil(8000) { launch.isFinishing }
        val row = DownloadPhone.homeRow(AppRunner.followStarted()!!)
        val button = row.findViewById<DownloadProgressButton>(R.id.btn_download_submit)
        button.performClick()
        // on mobile data with the Wi-Fi-only setting on (the launch default) the tap asks first
        DownloadPhone.tap(ShadowDialog.getLatestDialog().window!!.decorView, "继续下载")
        // 18 is the type this file waits for before comparing a finished file with the server's
        // bytes.
        val task = awaitTask(18)
        assertEquals(row.findViewById<TextView>(R.id.tv_title).text, task.appName)
        val file = File(task.downloadPath)
        // Fetches the same URL directly and requires a byte-for-byte match with the saved file.
        assertTrue(URL(task.downloadUrl).readBytes().contentEquals(file.readBytes()))
        // Exactly one install intent must have been started, and its data URI must end in the
        // downloaded file's name.
        val install = Phone.startedIntents().single { it.action == Intent.ACTION_INSTALL_PACKAGE }
        assertEquals(file.name, install.data!!.lastPathSegment)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The download-count post may come later than the download itself, so the test waits for
        // it before checking that both posts carry the task's AppID.
        AppRunner.runUntil { server.posted("UpdateAppDownLoadCount").isNotEmpty() }
        assertEquals("${task.appID}", server.posted("DownloadApps").single()["AppIDs"])
        assertEquals("${task.appID}", server.posted("UpdateAppDownLoadCount").single()["AppIDs"])

        // Sends the broadcast the system sends after an install, with a "package:" URI for the
        // task's package. The stored type is then expected to become 19 and the button to read 运行.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + task.packName)))
        AppRunner.run(300)
        assertEquals(19, task().downloadType)
        assertEquals("运行", button.currentText)
        assertFalse(file.exists()) // "delete the APK after install" is on by default
    }

    @Test
    fun pauseThenResumeContinuesFromWhereItStopped() {
        // Uses the throttled connection so the first tap leaves the task running long enough for
        // the second tap to pause it.
        DownloadPhone.prepare(network = network)
        FileDownloadUtils.setMinProgressStep(0) // report progress on every read
        FileDownloadUtils.setMinProgressTime(0)
        val button = DownloadPhone.homeRow(openMain()).findViewById<DownloadProgressButton>(R.id.btn_download_submit)
        button.performClick()
        // The first tap must bring the task to type 17, the second to type 14, and the third to
        // type 18.
        awaitTask(17)
        button.performClick()
        val paused = awaitTask(14)
        // Cleared after the pause so the resumed transfer runs at full speed.
        slow = false
        assertEquals("继续", button.currentText)
        // The paused task must hold some bytes but not all: for a 3200-byte file, anywhere from 1
        // to 3199.
        assertTrue(paused.downloadSoFarBytes in 1 until paused.downloadTotalBytes)
        button.performClick()
        val done = awaitTask(18)
        // The regex accepts "bytes=1200-" but not "bytes=0-", so the check passes only if a
        // request restarted from a non-zero offset. The message lists every recorded range.
        assertTrue(ranges.toString(), ranges.any { Regex("bytes=[1-9]\\d*-").matches(it) })
        assertTrue(URL(done.downloadUrl).readBytes().contentEquals(File(done.downloadPath).readBytes()))
    }

    @Test
    fun apkManagerListsADownloadedArchiveWithItsName() {
        DownloadPhone.prepare()
        DownloadPhone.homeRow(openMain()).findViewById<View>(R.id.btn_download_submit).performClick()
        val task = awaitTask(18)
        // Opens the manage screen directly with the extra type 1004 instead of going through the
        // User tab.
        val manager = AppRunner.start(Intent(app, DownloadManageActivity::class.java).putExtra("type", 1004))
        val row = DownloadPhone.row(manager, R.id.rv_apk_un_list)
        assertEquals(task.appName, row.findViewById<TextView>(R.id.tv_download_title).text)
        assertEquals("未安装(1)", manager.findViewById<TextView>(R.id.tv_apk_un_title).text)
        val size = FileSizeFormatter.formatFileSize(File(task.downloadPath).length())
        // The info line is the formatted size of the saved file, then " | ", then the task's
        // version.
        assertEquals("$size | ${task.appVersion}", row.findViewById<TextView>(R.id.tv_download_info).text)
    }

    @Test
    fun detailsButtonFollowsItsOwnDownloadAndThenOpensTheInstalledApp() {
        DownloadPhone.prepare()
        val details = openDetailsFromHome()
        val button = details.findViewById<DownloadProgressButton>(R.id.btn_submit)
        button.performClick()
        // The details button drives its own download. After type 18 and a short run, it must read
        // 安装.
        val pkg = awaitTask(18).packName
        AppRunner.run(300)
        assertEquals("安装", button.currentText)

        val launcher = ComponentName(pkg, "$pkg.Main")
        // Registers a launcher activity named "<package>.Main" with a MAIN/LAUNCHER filter, so the
        // package manager can resolve a launch for the downloaded package.
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        AppRunner.run(300)
        // After the install broadcast the button reads 打开, and tapping it must start only the
        // registered launcher component.
        assertEquals("打开", button.currentText)
        Phone.startedIntents()
        button.performClick()
        assertEquals(launcher, Phone.startedIntents().single().component)
    }

    @Test
    fun recommendRowOnTheDetailsStartsItsOwnAppsTask() {
        DownloadPhone.prepare()
        val row = DownloadPhone.row(openDetailsFromHome(), R.id.rv_list_recommend)
        // Taps the download button inside the first recommend row, not the details screen's own
        // button.
        row.findViewById<View>(R.id.btn_submit).performClick()
        val task = awaitTask(18)
        // The row's title must equal the stored task's title, which shows the task belongs to the
        // row's app.
        assertEquals(row.findViewById<TextView>(R.id.tv_home_app_title).text, task.title)
        assertTrue(URL(task.downloadUrl).readBytes().contentEquals(File(task.downloadPath).readBytes()))
    }

    @Test
    fun deletingARunningTaskLeavesNeitherItsRowNorItsStoredTask() {
        // Throttled so the task is still at type 17 when the deletion happens.
        DownloadPhone.prepare(network = network)
        DownloadPhone.homeRow(openMain()).findViewById<View>(R.id.btn_download_submit).performClick()
        awaitTask(17)
        // openFromUserTab(0) clicks the first User-tab entry, and the list is the parent of the
        // manage screen's first row.
        val list = DownloadPhone.row(DownloadPhone.openFromUserTab(0).second, R.id.rv_list).parent as RecyclerView
        list.getChildAt(0).performLongClick()
        // The long click opens a confirmation dialog, and the test taps its 确定 button.
        DownloadPhone.tap(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        AppRunner.run(1000)
        assertEquals(0, list.adapter!!.itemCount)
        // Deleting must empty both the list's adapter and the task store.
        assertEquals(0, DownloadTaskStore.taskCount)
    }
}
