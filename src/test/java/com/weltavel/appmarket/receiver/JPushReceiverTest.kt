/*
 * Checks what the app does when a push notification is opened. The test sends the push client's
 * NOTIFICATION_OPENED broadcast to the app's package, with JSON extras, and reads back the last
 * intent started. It covers a screen already open, no screen or process running, and the alias
 * registered once MainActivity has permissions. Each test gets a fresh MarketServer.
 */
package com.weltavel.appmarket.receiver

import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import com.weltavel.aihuanji.commonres.utils.ActivityTracker
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.Phone
import com.weltavel.appmarket.ui.activity.LaunchActivity
import com.weltavel.appmarket.ui.activity.MainActivity
import com.weltavel.appmarket.ui.activity.SettingActivity
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.utils.device.DeviceIdentity
import com.weltavel.appmarket.utils.device.JPushCallbackDispatcher
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JPushReceiverTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: MarketServer

    @Before
    fun setUp() {
        server = AppRunner.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** The push client's broadcast when the user opens a notification whose extras are [extra]. */
    private fun openNotification(extra: String): Intent? {
        Phone.startedIntents()
        // Both the package and the category are set to the app's own package, so only this app's
        // receiver gets the broadcast.
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.packageName)
                .addCategory(app.packageName).putExtra("cn.jpush.android.EXTRA", extra))
        AppRunner.run(300)
        // Returns null if nothing was started within the 300 run.
        return Phone.startedIntents().lastOrNull()
    }

    @Test
    fun notificationWithAppIdOpensThatAppsDetails() {
        // A screen is open, so the notification is expected to go straight to the details screen.
        AppRunner.start(Intent(app, SettingActivity::class.java))
        val details = openNotification("""{"appID":"102"}""")!!
        assertEquals(AppDetailsActivity::class.java.name, details.component!!.className)
        // The JSON carries "102" as a string, but the details intent must carry it as the int
        // extra "id".
        assertEquals(102, details.getIntExtra("id", -1))
    }

    /** With no screen open, the link opens the app. */
    @Test
    fun linkIntoTheClosedApp() {
        val tracker = ActivityTracker.getInstance()
        // Finishes every tracked activity, one at a time, until none is current.
        while (tracker.currentActivity() != null) tracker.finishActivity(tracker.currentActivity())
        // Empties the process list, so the app looks closed when the notification is opened.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        val link = openNotification("""{"appID":"103"}""")!!
        // Resolves the started link through the package manager, and the activity that claims it
        // must be LaunchActivity.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(LaunchActivity::class.java.name, target)
        val launch = AppRunner.start(Intent(link).setClassName(app, target))
        // Starting LaunchActivity with the link must end in MainActivity and in a details intent
        // carrying 103.
        AppRunner.runUntil { launch.isFinishing }
        val main = AppRunner.followStarted()!!
        assertEquals(MainActivity::class.java, main.javaClass)
        val details = Phone.startedIntents().first { it.component?.className == AppDetailsActivity::class.java.name }
        assertEquals(103, details.getIntExtra("id", -1))
    }

    /** The alias set after the permission request is the device's stored id, not the empty IMEI of newer Android. */
    @Test
    fun aliasIsSetAfterThePermissionRequest() {
        // Grants the runtime permissions up front, so MainActivity's permission request completes
        // within the test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppRunner.start(Intent(app, MainActivity::class.java))
        AppRunner.run(300)
        // The last alias result must hold DeviceIdentity.uuid.
        assertEquals(DeviceIdentity.uuid, JPushCallbackDispatcher.getInstance().lastAliasResult?.alias)
    }
}
