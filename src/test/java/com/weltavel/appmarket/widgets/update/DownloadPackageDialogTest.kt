/*
 * Drives DownloadPackageDialog against the local test server. Once the package's apps load, a
 * click on the second row drops it from the selection and the tip then names three chosen apps.
 * The package button then reports the other AppIDs, comma-joined, to UpdateAppDownLoadCount and
 * queues one download task for each. The same package then goes to
 * DownloadManager.impl.startAppPackageList, which must queue every app.
 */
package com.weltavel.appmarket.widgets.update

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.Phone
import com.weltavel.appmarket.R
import com.weltavel.appmarket.examples.FragmentHost
import com.weltavel.appmarket.examples.firstPackage
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.download.DownloadTaskStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadPackageDialogTest {
    @Test
    fun startsTheSelectedAppsOfThePackage() {
        val server = AppRunner.startServer()
        Phone.prepareDownloads()
        val pkg = firstPackage()
        val dialog = DownloadPackageDialog(Robolectric.buildActivity(FragmentHost::class.java).setup().get())
        dialog.refreshData(pkg.AppList)
        dialog.show()
        AppRunner.run(200)
        val list = dialog.findViewById<RecyclerView>(R.id.rv_list_package)!!
        assertEquals(1, list.itemDecorationCount) // the spacing sits on the package grid
        list.getChildAt(1).performClick()
        assertEquals("选中3个应用", dialog.findViewById<TextView>(R.id.tv_tip)!!.text.toString())

        dialog.findViewById<View>(R.id.btn_package)!!.performClick()
        // Every AppID but index 1, the row clicked above; for apps A, B, C, D the expected AppIDs
        // value is "A,C,D".
        val chosen = pkg.AppList.map { it.AppID }.filterIndexed { i, _ -> i != 1 }
        // Waits until the server has a post to UpdateAppDownLoadCount; assertTrue fails the test
        // if runUntil gives false.
        assertTrue(AppRunner.runUntil { server.posted("UpdateAppDownLoadCount").isNotEmpty() })
        assertEquals(chosen.joinToString(","), server.posted("UpdateAppDownLoadCount")[0]["AppIDs"])
        assertEquals(chosen.toSet(), DownloadTaskStore.getTaskList().map { it.appID }.toSet())

        // the download manager's package list starts every app of the package
        AppInstallHelper.allAppList.clear() // no scan snapshot left by an earlier test: the system is asked
        DownloadManager.impl.startAppPackageList(listOf(pkg))
        assertEquals(pkg.AppList.map { it.AppID }.toSet(), DownloadTaskStore.getTaskList().map { it.appID }.toSet())
        Phone.releaseDownloads()
        server.stop()
    }
}
