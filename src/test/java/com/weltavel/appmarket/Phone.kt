/*
 * Readies the phone for the download library before a test and releases it afterwards.
 * prepareDownloads must run before any download starts and releaseDownloads after the test,
 * because the library's service and static caches outlive one test. The finders search view trees
 * and shown dialogs for a given text.
 */
package com.weltavel.appmarket

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.services.FileDownloadService
import com.yanzhenjie.permission.FileProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/** What the downloads need from the phone, and reading what it shows. */
object Phone {
    /** FileDownloader's declared service started as the library asks, free storage unless [space] is false, the user's leave to store and install. */
    fun prepareDownloads(space: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        if (space) freeSpace()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The install request's file provider keeps, in a static, the storage roots of the test that used it first.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Callbacks go to the main looper one by one: a batch left queued by an earlier test would hold back the rest.
        FileDownloader.disableAvoidDropFrame()
        if (!FileDownloader.getImpl().isServiceConnected)
            // Runs only when no connection exists yet, so a second call does not start the service
            // again.
            Robolectric.buildService(FileDownloadService.SharedMainProcessService::class.java).create().startCommand(0, 1)
    }

    /**
     * Registers 1 shl 20 = 1 048 576 blocks as the total, free and available blocks of "/".
     */
    fun freeSpace() = ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)

    /** The library's connection outlives the test's application; the next test starts afresh. */
    fun releaseDownloads() {
        FileDownloader.getImpl().pauseAll()
        // Everything is paused first, so no task is still running when the service is unbound.
        FileDownloader.getImpl().unBindService()
    }

    fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        // Searches depth-first and returns the first TextView whose whole text equals the given
        // text.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The showing dialog with a view reading [text], waiting up to [millis]. */
    fun dialogWith(text: String, millis: Long = 10000): Dialog? {
        var found: Dialog? = null
        AppRunner.runUntil(millis) {
            // Takes the last shown dialog that is still showing and holds the text; the result is
            // null if none appears within millis.
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && find(it.window!!.decorView, text) != null }
            found != null
        }
        return found
    }

    /**
     * Drains every started intent, so a later call sees only activities started since then;
     * calling it discards them.
     */
    fun startedIntents(): List<Intent> =
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
}
