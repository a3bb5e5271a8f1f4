/*
 * Connects the app store's entities to the FileDownloader library, and also drives installing,
 * launching and uninstalling apps. One shared instance is reached through impl. The conversion
 * methods find the stored task with the same package name through getTaskList. They set its state
 * from whether that package is installed, copy the app's metadata onto it and link it back onto
 * the app. startTask saves the task and adds a listener that copies each library state onto that
 * same entity, saves it to DownloadTaskStore and posts it on RxBus. When a download completes, the
 * file goes to installApp. The click handlers pick start, pause, install or launch from the task's
 * downloadType. They clear AppMarketApplication.waitInstall, which installApp sets while the
 * install permission flow runs.
 */
package com.weltavel.appmarket.utils.download

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.weltavel.aihuanji.commonres.utils.ActivityTracker
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppAllEntity
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppPackageEntity
import com.weltavel.appmarket.bean.AppPackageListEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import io.reactivex.rxkotlin.subscribeBy
import java.io.File

class DownloadManager {

    companion object {
        val impl: DownloadManager
            get() = Holder.INSTANCE

        /**
         * The JVM creates INSTANCE only when Holder's companion is first loaded, so the first read
         * of impl builds the shared manager lazily and only once.
         */
        class Holder {
            companion object {
                val INSTANCE = DownloadManager()
            }
        }
    }

    /**
     * Built on the first showYYBDialog call that gets past the package check, then reused on later
     * calls, so it stays tied to the activity that was current when it was built.
     */
    private var yybDialog: AlertDialog? = null

    /**
     * Created on first use by startTask or downloadCountAddOne.
     */
    private val appModel: AppRequest by lazy {
        AppRequest()
    }

    /**
     * getTaskList always returns this same list object and refills it in place, so a list a caller
     * kept changes when any later call reloads it.
     */
    private val taskCache = arrayListOf<DownloadTaskEntity>()

    private val cacheTime = 0L

    /**
     * The library reports status as a byte; it is widened to Int here so it can be passed to
     * isDownloaded.
     */
    fun getStatus(id: Int, path: String): Int {
        return FileDownloader.getImpl().getStatus(id, path).toInt()
    }

    fun getTotal(id: Int): Long {
        return FileDownloader.getImpl().getTotal(id)
    }

    fun getSoFar(id: Int): Long {
        return FileDownloader.getImpl().getSoFar(id)
    }

    // Reloads the stored tasks on every call, also in a manager made just now
    fun getTaskList(): ArrayList<DownloadTaskEntity> {
        if (System.currentTimeMillis() - cacheTime > 3000) {
            taskCache.clear()
            taskCache.addAll(DownloadTaskStore.getTaskList())
        }
        return taskCache
    }

    /**
     * Returns a task entity for the app and also stores it on app.downloadTask, so the app and the
     * returned value share one object. A null app gets a new empty entity that is not linked to
     * anything.
     */
    fun appConvertDownloadTask(app: AppEntity?): DownloadTaskEntity {
        if (app == null) return DownloadTaskEntity()

        var dte: DownloadTaskEntity? = null

        val isInstall = AppInstallHelper.isAppInstalled(AppMarketApplication.context, app.AppKey)

        // Every stored task whose packName matches gets its state refreshed, but dte keeps the
        // last match, so with duplicates the later stored entry wins.
        getTaskList().forEach { item ->
            if (item.packName == app.AppKey) {
                app.IsInstall = isInstall

                // 19: installed, 18: downloaded and waiting for install
                if (isInstall) {
                    item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                } else {
                    if (item.downloadProgress == 100) {
                        item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED
                    }
                }

                dte = item
            }
        }

        // No stored task matches, so a new entity is made. Only the installed flag can move it
        // past its default state, because a new entity's progress is whatever DownloadTaskEntity
        // starts with.
        if (dte == null) {
            dte = DownloadTaskEntity()

            app.IsInstall = isInstall

            if (isInstall) {
                dte?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
            } else {
                if (dte?.downloadProgress == 100) {
                    dte?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED
                }
            }
        }

        // The app's current metadata always overwrites the stored task's copy, so the URL, version
        // and title come from the latest server data even when the task was found in the store.
        dte!!.appID = app.AppID
        dte!!.title = app.AppTitle
        dte!!.subTitle = app.AppSubTitle
        dte!!.icon = app.AppICO
        dte!!.downloadCount = app.DownLoadCount
        dte!!.downloadUrl = app.DownloadUrl
        // Size arrives as a raw number and is stored already formatted as display text, so appSize
        // cannot be used for arithmetic.
        val size = FileSizeFormatter.formatFileSize(app.Size.toLong())
        dte!!.appSize = size
        dte!!.appVersion = app.Version
        dte!!.appName = app.AppTitle
        dte!!.appDiscription = app.AppDiscription
        dte!!.packName = app.AppKey
        dte!!.isHot = app.IsHot

        app.downloadTask = dte

        return dte!!
    }

    /**
     * Uses the same lookup and state rules as appConvertDownloadTask and also attaches the task to
     * mainTaskEntity. A change to one method's matching or state logic has to be repeated in the
     * other to keep list rows and app entities consistent.
     */
    fun bindDownloadTask(mainTaskEntity: MainTaskEntity, app: AppEntity?) {
        if (app == null) return
        mainTaskEntity.appEntity = app

        val isInstall = AppInstallHelper.isAppInstalled(AppMarketApplication.context, app.AppKey)

        var dte: DownloadTaskEntity? = null

        getTaskList().forEach { item ->
            if (item.packName == app.AppKey) {
                app.IsInstall = isInstall

                if (isInstall) {
                    item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                } else {
                    if (item.downloadProgress == 100) {
                        item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED
                    }
                }

                dte = item
            }
        }

        if (dte == null) {
            dte = DownloadTaskEntity()

            app.IsInstall = isInstall

            if (isInstall) {
                dte?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
            } else {
                if (dte?.downloadProgress == 100) {
                    dte?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED
                }
            }
        }

        dte!!.appID = app.AppID
        dte!!.title = app.AppTitle
        dte!!.subTitle = app.AppSubTitle
        dte!!.icon = app.AppICO
        dte!!.downloadCount = app.DownLoadCount
        dte!!.downloadUrl = app.DownloadUrl
        val size = FileSizeFormatter.formatFileSize(app.Size.toLong())
        dte!!.appSize = size
        dte!!.appVersion = app.Version
        dte!!.appName = app.AppTitle
        dte!!.appDiscription = app.AppDiscription
        dte!!.packName = app.AppKey
        dte!!.isHot = app.IsHot

        app.downloadTask = dte
        mainTaskEntity.downloadTaskEntity = dte
    }

    /**
     * Called only for its side effects: app.IsInstall and app.downloadTask are set, and the
     * returned entity is dropped.
     */
    fun appBindDownloadTask(app: AppEntity?) {
        appConvertDownloadTask(app)
    }

    fun appBindDownloadTask(list: List<AppEntity>) {
        list.forEach {
            appConvertDownloadTask(it)
        }
    }

    fun appConvertMainTask(app: AppEntity?): MainTaskEntity {
        val mte = MainTaskEntity()
        mte.itemType = MainTaskEntity.TYPE_APP
        bindDownloadTask(mte, app)
        return mte
    }

    fun appListConvertMainTaskList(appList: List<AppEntity>): ArrayList<MainTaskEntity> {
        val mteList = arrayListOf<MainTaskEntity>()
        appList.forEach {
            mteList.add(appConvertMainTask(it))
        }
        return mteList
    }

    /**
     * Builds the wrapper items only to reuse bindDownloadTask, then unwraps them. The returned
     * tasks are the same objects now linked from each app.
     */
    fun appListConvertDownLoadTaskList(appList: List<AppEntity>): ArrayList<DownloadTaskEntity> {
        val mteList = appListConvertMainTaskList(appList)

        val dteList = arrayListOf<DownloadTaskEntity>()
        mteList.forEach { item ->
            val dte = item.downloadTaskEntity
            if (dte != null) {
                dteList.add(dte)
            }
        }

        return dteList
    }

    /**
     * A null package still yields a TYPE_PACK item, but one with no appPackageEntity.
     */
    fun appPackageConvertMainTask(appPackage: AppPackageEntity?): MainTaskEntity {
        val mte = MainTaskEntity()
        mte.itemType = MainTaskEntity.TYPE_PACK

        if (appPackage == null) return mte

        mte.appPackageEntity = appPackage

        val appList = appPackage.AppList

        // The list itself is not kept. The call matters because bindDownloadTask links a download
        // task and the installed flag onto every AppEntity inside the package.
        val mteList = appListConvertMainTaskList(appList)

        return mte
    }

    fun appPackagesConvertMainTaskList(appList: List<AppPackageListEntity>): ArrayList<MainTaskEntity> {
        val mteList = arrayListOf<MainTaskEntity>()

        appList.forEach {
            val appPackage = it.AppPackage
            // The package's own AppList is replaced by the list carried next to it, before
            // conversion links tasks onto those apps. An entry with a null package still adds an
            // empty pack item.
            if (appPackage != null) {
                appPackage.AppList = it.AppList
            }

            mteList.add(appPackageConvertMainTask(appPackage))
        }

        return mteList
    }

    fun appPackageListConvertMainTaskList(appList: List<AppPackageEntity>): ArrayList<MainTaskEntity> {
        val mteList = arrayListOf<MainTaskEntity>()

        appList.forEach {
            mteList.add(appPackageConvertMainTask(it))
        }

        return mteList
    }

    fun pauseTask(downloadId: Int) {
        FileDownloader.getImpl().pause(downloadId)
    }

    fun pauseAllTask() {
        FileDownloader.getImpl().pauseAll()
    }

    /**
     * Installed tasks are never downloaded again. Every other state starts or resumes a download
     * at downloadUrl into downloadPath.
     */
    fun startTask(dte: DownloadTaskEntity) {
        if (dte.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED) return

        // Saved before the download starts, so the task is listed even if no callback ever fires.
        DownloadTaskStore.addTask(dte)

        // Status codes: 13 pending, 14 paused, 15 error, 16 warn, 17 downloading, 18 downloaded
        val downloadTask = FileDownloader.getImpl().create(dte.downloadUrl)
                .setPath(dte.downloadPath)
                .setCallbackProgressTimes(100)
                .setListener(object : FileDownloadLargeFileListener() {
                    // Each callback writes the library's state onto the same dte the caller passed
                    // in, saves it and posts it on RxBus. So every view that holds this object, or
                    // listens on the bus, sees the change.
                    override fun pending(task: BaseDownloadTask?, soFar: Long, total: Long) {
                        dte.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_PENDING
                        dte.downloadSoFarBytes = soFar
                        dte.downloadTotalBytes = total
                        DownloadTaskStore.updateTask(dte)
                        RxBus.getBus().send(dte)
                    }

                    // The order is: mark completed, save, notify, report the download count, then
                    // open the installer. The saved state is therefore already completed when
                    // installApp runs.
                    override fun completed(task: BaseDownloadTask?) {
                        dte.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED
                        dte.downloadProgress = 100
                        dte.downloadSoFarBytes = dte.downloadTotalBytes
                        DownloadTaskStore.updateTask(dte)
                        RxBus.getBus().send(dte)
                        // An empty AppAllEntity is posted as a general signal to refresh,
                        // alongside the single-task event.
                        RxBus.getBus().send(AppAllEntity())
                        downloadAppCountAddOne(dte.appID)
                        installApp(AppMarketApplication.context,
                                dte.downloadPath, dte)
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        dte.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_ERROR
                        DownloadTaskStore.updateTask(dte)
                        RxBus.getBus().send(dte)
                    }

                    override fun paused(task: BaseDownloadTask?, soFar: Long, total: Long) {
                        dte.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED
                        dte.downloadSoFarBytes = soFar
                        dte.downloadTotalBytes = total
                        DownloadTaskStore.updateTask(dte)
                        RxBus.getBus().send(dte)
                        RxBus.getBus().send(AppAllEntity())
                    }

                    // Progress is a whole percentage. For example, 512 of 2048 bytes gives
                    // 512*100/2048 = 25. The float division keeps it from rounding down to 0
                    // before the multiply.
                    override fun progress(task: BaseDownloadTask?, soFar: Long, total: Long) {
                        dte.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD
                        dte.downloadSoFarBytes = soFar
                        dte.downloadTotalBytes = total
                        dte.downloadProgress = (soFar * 100.0f / total).toInt()
                        dte.downloadSpeed = task?.speed ?: 0
                        DownloadTaskStore.updateTask(dte)
                        RxBus.getBus().send(dte)
                        RxBus.getBus().send(AppAllEntity())
                    }

                    override fun warn(task: BaseDownloadTask?) {
                        dte.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_WARN
                        DownloadTaskStore.updateTask(dte)
                        RxBus.getBus().send(dte)
                    }
                })

        // The server is told about a download only when the task has no progress yet. Resuming a
        // partial download does not report it again, and the request's result and errors are
        // ignored.
        if (dte.downloadProgress <= 0) {
            appModel?.downLoadApp(dte.appID.toString())
                    ?.subscribeBy(onNext = {
                    }, onError = {
                    },
                            onComplete = {})
        }

        // The listener above is attached before start, so the first pending callback is not
        // missed.
        downloadTask.start()
    }

    /**
     * Tasks already downloading, completed or installed are left alone. Every other task is
     * started, including paused, failed and new ones.
     */
    fun startTaskDownloadList(taskList: List<DownloadTaskEntity>) {
        AppMarketApplication.waitInstall = false
        taskList.forEach { item ->
            when (item.downloadType) {
                DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD,
                DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED,
                DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {
                }
                else -> {
                    startTask(item)
                }
            }
        }
    }

    /**
     * Starts every task with no state filter. startTask itself still returns early for installed
     * tasks.
     */
    fun startTaskList(taskList: List<DownloadTaskEntity>) {
        AppMarketApplication.waitInstall = false
        taskList.forEach { item ->
            startTask(item)
        }
    }

    /**
     * Each app is converted again, so its task is looked up in the store and its installed state
     * is checked before the download starts.
     */
    fun startAppList(taskList: List<AppEntity>) {
        taskList.forEach { item ->
            val mainTask = appConvertMainTask(item)
            mainTask?.downloadTaskEntity?.let {
                startTask(it)
            }
        }
    }

    /**
     * Only the apps inside each package are started, and this happens only when the package and
     * its AppList are non-null.
     */
    fun startAppPackageList(taskList: List<AppPackageEntity>) {
        taskList.forEach { item ->
            val mainTask = appPackageConvertMainTask(item)
            mainTask?.appPackageEntity?.AppList?.let {
                startAppList(it)
            }
        }
    }

    fun startMainTaskList(taskList: List<MainTaskEntity>) {
        taskList.forEach { item ->
            item?.downloadTaskEntity?.let {
                startTask(it)
            }
        }
    }

    /**
     * The task is removed from the store by its record ID, while pause uses the library's
     * downloadId. The entity is then marked DELETE so any view still holding it can see the
     * deletion.
     */
    fun deleteTask(dte: DownloadTaskEntity?) {
        if (dte != null) {
            // The pause's callback goes to a listener that does nothing, so it neither stores
            // the task again nor sends it on the bus.
            FileDownloader.getImpl().replaceListener(dte.downloadId, FileDownloadSampleListener())
            pauseTask(dte.downloadId)
            DownloadTaskStore.deleteTaskByID(dte.ID)
            dte.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DELETE
        }
    }

    /**
     * Resets only the in-memory fields a view shows. The store and the library's files are not
     * touched.
     */
    fun deleteTaskViewData(dte: DownloadTaskEntity?) {
        if (dte != null) {
            dte.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
            dte.downloadSoFarBytes = 0
            dte.downloadProgress = 0
        }
    }

    /**
     * The action follows the current state. New, update, paused, error and warn start the
     * download. Downloading pauses it. Completed installs. Installed launches the app. Pending and
     * any other state do nothing.
     */
    fun mainTaskOption(mte: MainTaskEntity?) {
        AppMarketApplication.waitInstall = false
        if (mte != null) {
            when (mte.itemType) {
                MainTaskEntity.TYPE_APP -> {
                    mte.downloadTaskEntity?.let {
                        when (it.downloadType) {
                            DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> {
                                startTask(it)
                            }
                            DownloadTaskEntity.DOWNLOAD_TYPE_UPDATE -> {
                                startTask(it)
                            }
                            DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> {
                                startTask(it)
                            }
                            DownloadTaskEntity.DOWNLOAD_TYPE_ERROR -> {
                                startTask(it)
                            }
                            DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> {
                                startTask(it)
                            }
                            DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> {
                                pauseTask(it.downloadId)
                            }
                            DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> {
                                installApp(AppMarketApplication.context, it.downloadPath, it)
                            }
                            DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {
                                AppInstallHelper.runApp(AppMarketApplication.context, it.packName)
                            }
                        }
                    }
                }
                // Every app in the package is started, then all their IDs are reported in a single
                // count request.
                MainTaskEntity.TYPE_PACK -> {
                    mte.appPackageEntity?.AppList?.let {
                        impl.startAppList(it)
                        downloadAppPackageCountAddOne(it)
                    }
                }
            }
        }
    }

    /**
     * Works like mainTaskOption but for a bare task. Pending is ignored on purpose, and any state
     * not listed, such as delete or start, falls to else and starts the download again.
     */
    fun clickTaskOption(dte: DownloadTaskEntity?) {
        AppMarketApplication.waitInstall = false
        if (dte != null) {
            if (dte.itemType == DownloadTaskEntity.TYPE_APP) {
                when (dte.downloadType) {
                    DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> {
                        startTask(dte)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_UPDATE -> {
                        startTask(dte)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_PENDING -> {

                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> {
                        startTask(dte)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_ERROR -> {
                        startTask(dte)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> {
                        startTask(dte)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> {
                        pauseTask(dte.downloadId)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> {
                        installApp(AppMarketApplication.context,
                                dte.downloadPath, dte)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {
                        AppInstallHelper.runApp(AppMarketApplication.context, dte.packName)
                    }
                    else -> {
                        startTask(dte)
                    }
                }
            }
        }
    }

    /**
     * Compares with the library's completed status, so it takes values from getStatus.
     */
    fun isDownloaded(status: Int): Boolean {
        return status == FileDownloadStatus.completed.toInt()
    }

    fun getTaskCount(): Int {
        return DownloadTaskStore.taskCount
    }

    /**
     * If the file is missing, the download is started again. Its completed callback calls
     * installApp once more, so the install resumes by itself once the file exists.
     */
    fun installApp(context: Context, filePath: String, dte: DownloadTaskEntity) {
        val file = File(filePath)

        if (!file.exists()) {
            startTask(dte)
            return
        }

        // Set before the permission flow and cleared if the user denies. Leaving the install
        // prompt any other way does not clear it here.
        AppMarketApplication.waitInstall = true

        AndPermission.with(context)
                .install()
                .file(file)
                .rationale(mRationale)
                .onDenied { deniedFile ->
                    AppMarketApplication.waitInstall = false
                    ToastUtils.showLong("取消授权将无法安装应用")
                }
                .start()
    }

    fun downloadAppCountAddOne(appID: Int) {
        downloadCountAddOne(appID.toString())
    }

    /**
     * Only positive IDs are kept and joined with commas. For example, IDs 5, 0 and 12 give "5,12".
     * An empty or all-zero list sends an empty string.
     */
    fun downloadAppPackageCountAddOne(appPackageIDs: List<AppEntity>) {
        val list = arrayListOf<Int>()
        appPackageIDs.forEach {
            if (it.AppID > 0) {
                list.add(it.AppID)
            }
        }

        val sb = StringBuilder()
        for (item in list) {
            // TextUtils.isEmpty takes the builder as a CharSequence, so a comma is added before
            // every ID except the first.
            if (!TextUtils.isEmpty(sb)) {
                sb.append(",")
            }
            sb.append(item)
        }

        downloadCountAddOne(sb.toString())
    }

    /**
     * The request runs in the background. Success, failure and stream errors are all handled with
     * empty callbacks, so the caller never learns the result.
     */
    fun downloadCountAddOne(appIDs: String) {
        appModel?.updateAppDownLoadCount(appIDs)
                ?.subscribeBy(onNext = {
                    ResponseHandler.handleResponse(it, object : ResultCallback<String> {
                        override fun onSucceed(succeed: String?) {}

                        override fun onError(error: String) {}
                    })
                }, onError = {
                },
                        onComplete = {})
    }

    /**
     * Counts stored tasks that still need user action or are in progress. Pending, completed,
     * installed and deleted tasks are not counted. For example, paused, completed and downloading
     * give 2.
     */
    fun getDownloadCount(): Int {
        var count = 0

        getTaskList().forEach { item ->
            when (item.downloadType) {
                DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> {
                    count++
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_START -> {
                    count++
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> {
                    count++
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_ERROR -> {
                    count++
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> {
                    count++
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> {
                    count++
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_UPDATE -> {
                    count++
                }
            }
        }

        return count
    }

    fun showYYBDialog() {
        try {
            // Returns without showing anything unless the package named here is installed on the
            // device.
            if (!AppInstallHelper.isApplicationAvilible(AppMarketApplication.context,
                            "com.tencent.android.qqdownloader")) return

            if (yybDialog == null) {
                val builder = AlertDialog.Builder(ActivityTracker.getInstance().currentActivity())
                builder.setTitle("安装提示")
                builder.setMessage("是否打开 [应用宝] 进行新机安装")
                builder.setPositiveButton("跳转", DialogInterface.OnClickListener { _, _ ->
                    AppInstallHelper.runApp(AppMarketApplication.context,
                            "com.tencent.android.qqdownloader")
                })
                builder.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->
                })
                builder.setIcon(R.drawable.icon_app)
                yybDialog = builder.create()
            }
            // The dialog is non-cancelable, so it closes only through one of its two buttons. The
            // positive button launches the package above, and the negative button just closes the
            // dialog.
            yybDialog?.setCancelable(false)
            yybDialog?.show()
        } catch (e: Exception) {
        }
    }

    fun uninstallSelf() {
        try {
            // Uninstalls the package of the current activity, which is this app itself. Any
            // exception, such as having no current activity, is swallowed.
            val currentActivity = ActivityTracker.getInstance().currentActivity()
            AppInstallHelper.uninstall(currentActivity, currentActivity.packageName)
        } catch (e: Exception) {
        }
    }

    /**
     * Shown before the install permission request. Allow calls execute to continue the request,
     * and cancel calls cancel. Because the dialog is cancelable, dismissing it with back calls
     * neither.
     */
    val mRationale: Rationale<File> = Rationale { context, data, executor ->
        val builder = AlertDialog.Builder(ActivityTracker.getInstance().currentActivity())
        builder.setTitle("安装提示")
        builder.setMessage("更新版本需要允许安装应用权限")
        builder.setPositiveButton("允许", DialogInterface.OnClickListener { _, _ ->
            executor?.execute()
        })
        builder.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->
            executor?.cancel()
        })
        builder.setIcon(R.drawable.icon_app)
        val alertDialog = builder.create()
        alertDialog.setCancelable(true)
        alertDialog.show()
    }

    private var taskStore = DownloadTaskStore()
}
