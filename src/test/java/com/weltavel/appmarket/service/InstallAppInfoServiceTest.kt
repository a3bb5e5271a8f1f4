/*
 * Checks under Robolectric that opening MainActivity starts InstallAppInfoService, and that the
 * service posts the installed-app list to the CalculationCount endpoint of a MarketServer made
 * fresh for each test. The test builds the service from the captured start intent.
 * aMinuteAndATickPass then makes the service's periodic check find its gap elapsed. After that the
 * test reads the stored reply, the posted id and message fields, and the upload count. Setting the
 * count to 24 before the next tick leaves the number of posts at one.
 */
package com.weltavel.appmarket.service

import android.content.Intent
import android.os.Looper
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.ui.activity.MainActivity
import com.weltavel.appmarket.utils.AppPreferences
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InstallAppInfoServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: MarketServer

    @Before
    fun setUp() {
        server = AppRunner.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** The service's gap is read from the wall clock, which Robolectric does not move: step it back by a minute. */
    private fun aMinuteAndATickPass() {
        // Moving the stored upload time 61 000 ms back puts the last upload just over a minute
        // ago. Idling the main looper for 120 s then runs every delayed handler post due in that
        // span.
        AppPreferences.saveUploadTime(AppPreferences.getUploadTime() - 61_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
    }

    @Test
    fun uploadsTheInstalledAppsOnItsScheduleAndStopsAtItsCount() {
        AppRunner.start(Intent(app, MainActivity::class.java))
        val start = shadowOf(app).nextStartedService
        assertEquals(InstallAppInfoService::class.java.name, start.component!!.className)
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1 on the service built
        // from the captured intent.
        Robolectric.buildService(InstallAppInfoService::class.java, start).create().startCommand(0, 1)

        aMinuteAndATickPass()
        assertTrue(AppRunner.runUntil { app.getSharedPreferences("mainUploadID", 0).getString("json", "") == """{"id":1}""" })
        val upload = server.posted("CalculationCount").single()
        assertEquals("0", upload["id"])
        assertTrue(upload["message"]!!.contains(""""pkgName":"com.weltavel.appmarket""""))
        assertEquals(1, AppPreferences.getUploadCount())

        // With the count at 24, the next tick must not post again, so the post count stays at one.
        AppPreferences.saveUploadCount(24)
        aMinuteAndATickPass()
        AppRunner.run(1000)
        assertEquals(1, server.posted("CalculationCount").size)
    }
}
