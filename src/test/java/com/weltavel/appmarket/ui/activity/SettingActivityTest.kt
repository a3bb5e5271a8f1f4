/*
 * Robolectric tests drive the settings screen against a local market server, which setUp starts
 * before each test and tearDown stops after it. One test flips the Wi-Fi-only switch and opens
 * settings again to see the value kept. It then checks, from the home list, whether a download
 * button prompts first. The other two open the update dialog once the new-version marker shows,
 * and follow its download to an install intent: once directly, and once after a failed first
 * attempt and its retry.
 */
package com.weltavel.appmarket.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.Phone
import com.weltavel.appmarket.R
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * A getter, so each use reads the application of the test now running instead of one cached in
     * a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: MarketServer

    @Before
    fun setUp() {
        server = AppRunner.startServer()
    }

    @After
    fun tearDown() {
        // Runs after every test, failed ones included, so downloads prepared by a test don't carry
        // into the next one.
        Phone.releaseDownloads()
        server.stop()
    }

    /**
     * Each call launches a new SettingActivity, so a second call reads the switch back from what
     * was stored, not from the same view.
     */
    private fun settings() = AppRunner.start(Intent(app, SettingActivity::class.java))

    /** Robolectric's phone is on mobile data: Wi-Fi-only on asks before a download, off starts it at once. */
    @Test
    fun wifiOnlySwitchIsStoredAndGovernsTheDownloadButton() {
        Phone.prepareDownloads()
        val first = settings().findViewById<Switch>(R.id.switch_wifi_download)
        // The starting state is read rather than assumed, so the test holds for either stored
        // default.
        val was = first.isChecked
        first.performClick()
        val wifiOnly = settings().findViewById<Switch>(R.id.switch_wifi_download)
        assertEquals(!was, wifiOnly.isChecked)
        // Forces Wi-Fi-only on before the first download, whatever the flip left it at.
        if (!wifiOnly.isChecked) wifiOnly.performClick()

        val list = AppRunner.start(Intent(app, MainActivity::class.java)).findViewById<RecyclerView>(R.id.rv_home_app_list)
        // Waits for at least two rows because rows 0 and 1 are both tapped below.
        AppRunner.runUntil { list.childCount > 1 }
        list.getChildAt(0).findViewById<View>(R.id.btn_download_submit).performClick()
        // With Wi-Fi-only on, the tap only opens a prompt, and the first DownloadApps request is
        // expected only after the prompt is confirmed.
        Phone.find(Phone.dialogWith("继续下载")!!.window!!.decorView, "继续下载")!!.performClick()
        assertTrue(AppRunner.runUntil { server.posted("DownloadApps").size == 1 })

        // Clicking the same switch view turns Wi-Fi-only off, so the second row must download with
        // no prompt and bring the posted count to 2.
        wifiOnly.performClick()
        list.getChildAt(1).findViewById<View>(R.id.btn_download_submit).performClick()
        assertNull(Phone.dialogWith("继续下载", 0))
        assertTrue(AppRunner.runUntil { server.posted("DownloadApps").size == 2 })
    }

    private fun openUpdateDialog(): Dialog {
        val settings = settings()
        // The version row is clicked only after the new-version marker becomes visible, that is
        // once the update check has answered.
        AppRunner.runUntil { settings.findViewById<View>(R.id.tv_setting_version_new).visibility == View.VISIBLE }
        settings.findViewById<View>(R.id.ll_setting_version).performClick()
        val dialog = Phone.dialogWith("立即更新")!!
        val texts = AppRunner.visibleTexts(dialog.window!!.decorView).joinToString("|")
        // The dialog must name version 1.0.3 and a release-note line, and the joined texts serve
        // as the failure message.
        assertTrue(texts, texts.contains("1.0.3") && texts.contains("2. 修复已知问题"))
        dialog.findViewById<View>(R.id.tv_version_update).performClick()
        return dialog
    }

    private fun assertInstallRequested(dialog: Dialog) {
        var install: Intent? = null
        // Polls the started intents, up to the 20000 limit given to runUntil, for the last one
        // with ACTION_INSTALL_PACKAGE.
        AppRunner.runUntil(20000) { install = Phone.startedIntents().lastOrNull { it.action == Intent.ACTION_INSTALL_PACKAGE }; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        val apk = File(Environment.getExternalStorageDirectory(), "Download/AiYongBao_1.0.3.apk")
        // An APK is a ZIP archive, whose bytes start with "PK", so this checks that a real archive
        // was written to the download path.
        assertEquals("PK", String(apk.readBytes().copyOf(2)))
        assertEquals("下载完成!", dialog.findViewById<TextView>(R.id.tv_version_update).text.toString())
    }

    @Test
    fun updateDialogDownloadsTheApkAndRequestsItsInstall() {
        Phone.prepareDownloads()
        assertInstallRequested(openUpdateDialog())
    }

    /** Mended: a failed download now offers the dialog's retry, its two lines split by a real line break. */
    @Test
    fun failedUpdateDownloadOffersTheRetry() {
        // With space = false the first download fails, and freeSpace later lets the retry succeed.
        Phone.prepareDownloads(space = false)
        val dialog = openUpdateDialog()
        val retry = Phone.dialogWith("下载提示")!!
        assertTrue(AppRunner.visibleTexts(retry.window!!.decorView).contains("是否重新下载？\n 无法下载则卸载应用后重新安装"))
        assertEquals("下载失败，请重新尝试", dialog.findViewById<TextView>(R.id.tv_version_update).text.toString())
        // Space is freed before the retry is tapped, so the second attempt completes and the
        // shared install check runs against the same update dialog.
        Phone.freeSpace()
        Phone.find(retry.window!!.decorView, "下载")!!.performClick()
        assertInstallRequested(dialog)
    }
}
