/*
 * Sets up a Robolectric device for the download tests and gives them shared taps and row lookups.
 * prepare must run before any download starts: it sets the network, initialises FileDownloader
 * with the given connection creator, starts its service, provides storage and install permission,
 * and empties the file provider's cache. row waits until a RecyclerView has a child. homeRow and
 * openFromUserTab use it to reach screens from MainActivity.
 */
package com.weltavel.appmarket.download

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.liulishuo.filedownloader.services.FileDownloadService
import com.liulishuo.filedownloader.util.FileDownloadHelper
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.Phone
import com.weltavel.appmarket.R
import com.weltavel.appmarket.ui.activity.MainActivity
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.yanzhenjie.permission.FileProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs

/**
 * The phone the downloads need: on Wi-Fi (or Robolectric's mobile data), FileDownloader's declared
 * service started as the library asks, free storage, the user's leave to install apps. Plus taps.
 */
object DownloadPhone {
    /**
     * With onWifi false, the active network is left as Robolectric provides it rather than Wi-Fi.
     * The network argument replaces FileDownloader's default URL connection, which lets tests
     * throttle or record requests.
     */
    fun prepare(onWifi: Boolean = true, network: FileDownloadHelper.ConnectionCreator = FileDownloadUrlConnection.Creator()) {
        val app = RuntimeEnvironment.getApplication()
        if (onWifi) shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        FileDownloader.setupOnApplicationOnCreate(app).connectionCreator(network).commit()
        // The library's shared service is built, created and sent one start command (flags 0,
        // start id 1), so the downloader has a running service inside the test.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService::class.java).create().startCommand(0, 1)
        // Registers 1048576 (1 shl 20) blocks for the root path as total, free and available, so a
        // free-space check there finds room.
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // the install's file provider keeps the folders of the first application it served
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Throws a NullPointerException when no view under root shows the text, so a missing label
     * fails the test at the tap itself.
     */
    fun tap(root: View, text: String) = Phone.find(root, text)!!.performClick()

    /** The first row of a list, once it has one. */
    fun row(activity: Activity, listId: Int): View {
        val list = activity.findViewById<RecyclerView>(listId)
        // Polls with a limit of 10000 until the list has a laid-out child. Children are on-screen
        // views, not adapter positions.
        AppRunner.runUntil(10000) { list.childCount > 0 }
        return list.getChildAt(0)
    }

    /** Main's User tab, then its entry at [position] of its list, or its update card when null. */
    fun openFromUserTab(position: Int?): Pair<Activity, DownloadManageActivity> {
        val main = AppRunner.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // Clicks the fourth child of the bottom indicator, which is the User tab, and then lets
        // the screen run for 500.
        main.findViewById<ViewGroup>(R.id.alphaIndicator).getChildAt(3).performClick()
        AppRunner.run(500)
        // A null position clicks the update card. Otherwise the code waits for the first option
        // row and clicks the child at that position in the row's list, so 0 clicks that first row.
        if (position == null) main.findViewById<View>(R.id.cl_update_app).performClick()
        else row(main, R.id.rv_user_option).let { (it.parent as RecyclerView).getChildAt(position).performClick() }
        // The cast throws a ClassCastException if the click started any other screen.
        return main to AppRunner.followStarted() as DownloadManageActivity
    }

    fun homeRow(main: Activity) = row(main, R.id.rv_home_app_list)

    /** The row of a list that shows [title]. */
    fun rowOf(list: RecyclerView, title: String): View? =
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { Phone.find(it, title) != null }
}
