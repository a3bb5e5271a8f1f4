/*
 * firstPackage fetches one page of app packages through the app's own Retrofit API and blocks for
 * the answer. It unwraps the answer with ResponseHandler and parses it with Gson. The example
 * shows DownloadPackageDialog on a FragmentHost activity, prints its texts, unticks the second
 * app, and starts the package download. It then waits until every remaining app is stored at type
 * 18 and prints each task's file.
 */
package com.weltavel.appmarket.examples

import android.support.v7.widget.RecyclerView
import android.view.View
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.Phone
import com.weltavel.appmarket.R
import com.weltavel.appmarket.api.AppApi
import com.weltavel.appmarket.bean.AppPackageEntity
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.json.RetrofitClient
import com.weltavel.appmarket.utils.download.DownloadTaskStore
import com.weltavel.appmarket.widgets.update.DownloadPackageDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The first package the server stand-in lists, as the app reads it. */
fun firstPackage(): AppPackageEntity {
    // Filled only by onSucceed. On an error it stays null when it is handed to Gson.
    var data: String? = null
    // blockingFirst waits on the calling thread for the first body, so this function returns
    // without running the main looper.
    val answer = RetrofitClient.getRetrofitToString(30).create(AppApi::class.java).getAppPackageList(10, 1, "", "").blockingFirst()
    ResponseHandler.handleResponse(answer, object : ResultCallback<String> {
        override fun onSucceed(succeed: String?) { data = succeed }
        override fun onError(error: String) {}
    })
    // Indexing [0] throws when the list comes back empty.
    return GsonUtils.getPersons(data, AppPackageEntity::class.java)[0]
}

/**
 * DownloadPackageDialog, which no screen of the app opens, with the first package of the server stand-in:
 * prints its apps, unticks the second, taps 一键下载 and prints the downloads. Run with
 * `mvn -B test -Dtest=DownloadPackageDialogExample`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DownloadPackageDialogExample {
    @Test
    fun run() {
        val server = AppRunner.startServer()
        Phone.prepareDownloads()
        val pkg = firstPackage()
        // The dialog needs a live activity, so a FragmentHost is built and set up just to own it.
        val dialog = DownloadPackageDialog(Robolectric.buildActivity(FragmentHost::class.java).setup().get())
        // For a package of 3 apps with APPSize 12 and SizeUnit "MB", the content reads "3个应用 |
        // 共12MB".
        dialog.setTitle(pkg.APPPackageName).setContent("${pkg.AppList.size}个应用 | 共${pkg.APPSize}${pkg.SizeUnit}").refreshData(pkg.AppList)
        dialog.show()
        AppRunner.run(500)
        println("dialog: " + AppRunner.visibleTexts(dialog.window!!.decorView).joinToString(" | "))
        // Clicks the second app's row. The selection count is read afterwards, so it counts only
        // the apps still ticked.
        dialog.findViewById<RecyclerView>(R.id.rv_list_package)!!.getChildAt(1).performClick()
        val started = dialog.getSeleteCount()
        dialog.findViewById<View>(R.id.btn_package)!!.performClick()
        // Waits up to 20000 until the store holds exactly that many tasks and all of them are at
        // type 18.
        AppRunner.runUntil(20000) { DownloadTaskStore.getTaskList().let { it.size == started && it.all { t -> t.downloadType == 18 } } }
        println("after ticking off the second app and 一键下载: " + AppRunner.visibleTexts(dialog.window!!.decorView).joinToString(" | "))
        DownloadTaskStore.getTaskList().forEach { println("  download ${it.title}: state ${it.downloadType}, ${java.io.File(it.downloadPath).length()} bytes in ${it.downloadPath}") }
        // Downloads are released before the server stops, in the same order the download tests
        // use.
        Phone.releaseDownloads()
        server.stop()
    }
}
