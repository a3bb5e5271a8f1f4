/*
 * Registers two packages with Robolectric's package manager and runs AppInstallHelper's scan
 * against the local market server. It waits for the update event on the bus, then checks which app
 * is reported as an update and which packages the local app list holds.
 */
package com.weltavel.appmarket.utils

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.bean.RxBusEntity
import com.weltavel.appmarket.rxbus.RxBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppInstallHelperTest {
    /**
     * Builds a PackageInfo whose versionName is the version code as text, and installs it into the
     * shadow package manager.
     */
    private fun install(pkg: String, code: Int) = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
            PackageInfo().apply {
                packageName = pkg
                versionCode = code
                versionName = "$code"
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })

    @Test
    fun scanFindsAnUpdateForAnInstalledPackageWithALowerVersionCode() {
        val server = AppRunner.startServer()
        install("com.example.game.runner", 100)
        install("com.example.app.torch", 11)
        var updated = false
        // The subscription is made before the scan starts, so the update event can't pass before
        // anyone listens.
        RxBus.getBus().toObservable(RxBusEntity::class.java).filter { it.type == RxBusEntity.APP_TYPE_UPDATE }.subscribe { updated = true }
        AppInstallHelper.scanPhoneInstallApp()
        AppRunner.runUntil { updated }
        // Only one of the two installed packages, app 102, is reported as updatable.
        assertEquals(listOf(102), AppInstallHelper.updateAppList.map { it.AppID })
        // Both packages appear in the local list whether or not they have an update. The prefix
        // filter drops other installed packages, and sorting removes any dependence on order.
        assertEquals(listOf("com.example.app.torch", "com.example.game.runner"),
                AdvertManager.getLocalAppInfoList().map { it.pkgName }.filter { it.startsWith("com.example.") }.sorted())
        server.stop()
    }
}
