/*
 * Connects download tasks to the market's UI: taps on a download button, live button and
 * progress-bar state, app lists, the details screen and side downloads. A tap goes through
 * clickDownLoadButton, which picks a DownloadManager action or launches the app based on the
 * task's downloadType. The observe functions subscribe a view to two RxBus streams:
 * DownloadTaskEntity progress events and AppInfoEntity package events. Each matching event is
 * copied into the bound task, and the view is then redrawn by a refresh function. Subscriptions
 * live in the view's tag via subscriptionsOf, so binding must go through it for rebinding and
 * screen destroy to release them.
 */
package com.weltavel.appmarket.utils.download

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.aihuanji.commonres.utils.ActivityTracker
import com.weltavel.aihuanji.commonres.widgets.decoration.SpaceItemDecoration
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.bean.common.AdvertEntity
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.ui.adapter.ranking.HomeAppAdapter
import com.weltavel.appmarket.ui.adapter.ranking.HomePackageAppAdapter
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.DensityUtils
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.SettingsStore
import com.weltavel.appmarket.utils.TipDialogs
import com.weltavel.appmarket.widgets.button.DownloadProgressButton
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Holds no state of its own. The mutable state is in the DownloadTaskEntity objects callers pass
 * in and in the CompositeDisposable kept in each bound view's tag.
 */
object DownloadHelper {
    /**
     * Recomputed on every read from FileDownloader's default save location with "/files" appended;
     * downloadAdvertVideo builds its file names under it.
     */
    val downloadPath: String get() = FileDownloadUtils.getDefaultSaveFilePath("/files")

    /**
     * Unwraps the app's downloadTask and hands it to the task overload, where the real decision is
     * made; a null app only shows a short toast.
     */
    fun clickDownLoadButton(app: AppEntity?) {
        if (app == null) {
            ToastUtils.showShort("信息获取失败")
            return
        }
        clickDownLoadButton(app.downloadTask)
    }

    /**
     * Turns one tap into the action the task's current downloadType asks for. The confirmed flag
     * is false for a real tap and true only when the mobile-data dialog calls back, so the network
     * check runs once per tap.
     */
    fun clickDownLoadButton(dte: DownloadTaskEntity?, confirmed: Boolean = false) {
        if (dte == null) {
            ToastUtils.showShort("信息获取失败")
            return
        }
        // On mobile data with the Wi-Fi download setting on, a tap first opens a confirmation
        // dialog; "继续下载" goes on to the state switch. With no current activity the tap is dropped.
        if (!confirmed && NetworkUtils.isMobileData() && SettingsStore.getSettingWifiDownload()) {
            val ctx = ActivityTracker.getInstance().currentActivity()
            if (ctx != null) {
                TipDialogs.helper.showTipDialog(
                    ctx,
                    "提示",
                    "当前处于移动网络环境，下载将耗费流量，是否继续下载?",
                    "继续下载",
                    View.OnClickListener {
                        // Passing true skips the mobile-data check on re-entry, so the dialog does
                        // not open a second time and the tap falls through to the state switch.
                        clickDownLoadButton(dte, true)
                    },
                    "稍后下载",
                    View.OnClickListener {
                    }
                )
            }
            // This return runs whether or not the dialog was shown.
            return
        }
        // 10 未下载，13 就绪，14 已暂停，15/16 失败，17 下载中，18 下载完成，19 已安装
        when (dte.downloadType) {
            DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> DownloadManager.impl.startTask(dte)
            // A pending task is already queued, so a tap does nothing and no second start is
            // issued.
            DownloadTaskEntity.DOWNLOAD_TYPE_PENDING -> {}
            DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> DownloadManager.impl.startTask(dte)
            DownloadTaskEntity.DOWNLOAD_TYPE_ERROR -> DownloadManager.impl.startTask(dte)
            DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> DownloadManager.impl.startTask(dte)
            // Pausing goes by downloadId, the id the observers copy in from bus events; a stale id
            // would pause nothing or the wrong task.
            DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> DownloadManager.impl.pauseTask(dte.downloadId)
            // Installs from the task's own downloadPath using the application context, not the
            // tapped screen.
            DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> DownloadManager.impl.installApp(AppMarketApplication.context,dte.downloadPath,dte)
            // For an installed app the tap opens it by package name. Any downloadType not listed,
            // DOWNLOAD_TYPE_UPDATE included, reaches the else branch and starts a download.
            DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> AppInstallHelper.runApp(AppMarketApplication.context,dte.packName)
            else -> DownloadManager.impl.startTask(dte)
        }
    }

    /**
     * Convenience overload: a null app returns without touching the button, so its former
     * subscriptions stay in place.
     */
    fun observableButton(
        app: AppEntity?,
        downloadProgressButton: DownloadProgressButton?
    ) {
        app?.let {
            observableButton(it.downloadTask, downloadProgressButton)
        }
    }

    fun observableButton(
        item: DownloadTaskEntity?,
        downloadProgressButton: DownloadProgressButton?
    ) {
        // The subscription set is fetched and cleared before the null check, so even a null item
        // unbinds the button from whatever task it showed before.
        val subs = subscriptionsOf(downloadProgressButton)
        item?.let {
            // Each call replaces the button's bus subscriptions with two for this one task. Events
            // for other packages are filtered out by package name.
            RxBus.getBus().toObservable(DownloadTaskEntity::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { entity ->
                    try {
                        if (it.packName == entity.packName) {
                            // Progress fields are written into the bound task and not only
                            // painted, so a later clickDownLoadButton on this same object acts on
                            // the latest state and downloadId.
                            it.downloadId = entity.downloadId
                            it.downloadType = entity.downloadType
                            it.downloadSoFarBytes = entity.downloadSoFarBytes
                            it.downloadTotalBytes = entity.downloadTotalBytes
                            // The button is drawn from the event itself; it carries the same
                            // values just copied, plus any field such as speed that was not
                            // copied.
                            refreshButton(entity, downloadProgressButton)
                        }
                    } catch (e: Exception) {
                    }
                }, onError = {
                }, onComplete = {}
                ).addTo(subs)
            // Package events carry no progress, so only downloadType changes here. The try/catch
            // in each handler keeps an exception inside onNext from ending the subscription
            // through the empty onError.
            RxBus.getBus().toObservable(AppInfoEntity::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { entity ->
                    try {
                        if (it.packName == entity.pkgName) {
                            //1、3 置为已安装，2 置为未下载
                            when (entity.type) {
                                AppInfoEntity.TYPE_ADDED -> {
                                    it.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                }
                                AppInfoEntity.TYPE_REMOVED -> {
                                    it.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
                                }
                                AppInfoEntity.TYPE_REPLACED -> {
                                    it.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                }
                            }
                            // An AppInfoEntity type outside the three cases leaves downloadType as
                            // it was, but the button is still redrawn from the task.
                            refreshButton(it, downloadProgressButton)
                        }
                    } catch (e: Exception) {
                    }
                }, onError = {
                }, onComplete = {}
                ).addTo(subs)
        }
    }

    /**
     * Same unwrapping as observableButton, but the task overload redraws with
     * refreshButtonNoProgress and fixed progress values.
     */
    fun observableButtonNoProgress(
        app: AppEntity?,
        downloadProgressButton: DownloadProgressButton?
    ) {
        app?.let {
            observableButtonNoProgress(it.downloadTask, downloadProgressButton)
        }
    }

    fun observableButtonNoProgress(
        item: DownloadTaskEntity?,
        downloadProgressButton: DownloadProgressButton?
    ) {
        // Keyed on the button like observableButton, so binding one button with both variants
        // keeps only the latest set of subscriptions.
        val subs = subscriptionsOf(downloadProgressButton)
        item?.let {
            RxBus.getBus().toObservable(DownloadTaskEntity::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { entity ->
                    try {
                        if (it.packName == entity.packName) {
                            it.downloadId = entity.downloadId
                            it.downloadType = entity.downloadType
                            it.downloadSoFarBytes = entity.downloadSoFarBytes
                            it.downloadTotalBytes = entity.downloadTotalBytes
                            // Same field copy as observableButton, so the shared task stays in
                            // step whichever variant is bound.
                            refreshButtonNoProgress(entity, downloadProgressButton)
                        }
                    } catch (e: Exception) {
                    }
                }, onError = {
                }, onComplete = {}
                ).addTo(subs)
            RxBus.getBus().toObservable(AppInfoEntity::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { entity ->
                    try {
                        if (it.packName == entity.pkgName) {
                            //1、3 置为已安装，2 置为未下载
                            when (entity.type) {
                                AppInfoEntity.TYPE_ADDED -> {
                                    it.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                }
                                AppInfoEntity.TYPE_REMOVED -> {
                                    it.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
                                }
                                AppInfoEntity.TYPE_REPLACED -> {
                                    it.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                }
                            }
                            refreshButtonNoProgress(it, downloadProgressButton)
                        }
                    } catch (e: Exception) {
                    }
                }, onError = {
                }, onComplete = {}
                ).addTo(subs)
        }
    }

    /**
     * Binds a progress bar, its text and a set of views to hide while downloading; a null app
     * binds nothing.
     */
    fun observableProgressBar(
        app: AppEntity?,
        goneView: List<View?>?,
        progressBar: ProgressBar?,
        progressTextView: TextView?
    ) {
        app?.let {
            observableProgressBar(it.downloadTask, goneView, progressBar, progressTextView)
        }
    }

    /**
     * Unlike the button variants, item is non-null here, so this overload always subscribes.
     */
    fun observableProgressBar(
        item: DownloadTaskEntity,
        goneView: List<View?>?,
        progressBar: ProgressBar?,
        progressTextView: TextView?
    ) {
        // Only the progress bar is used as the tag key. goneView and progressTextView are not
        // tracked, so rebinding them alone does not drop older subscriptions.
        val subs = subscriptionsOf(progressBar)
        RxBus.getBus().toObservable(DownloadTaskEntity::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { entity ->
                try {
                    if (item.packName == entity.packName) {
                        item.downloadId = entity.downloadId
                        item.downloadType = entity.downloadType
                        item.downloadSoFarBytes = entity.downloadSoFarBytes
                        item.downloadTotalBytes = entity.downloadTotalBytes
                        // The progress-bar view is redrawn from the event, which also carries
                        // downloadSpeed for the speed text.
                        refreshProgressBar(entity, goneView, progressBar, progressTextView)
                    }
                } catch (e: Exception) {
                }
            }, onError = {
            }, onComplete = {}
            ).addTo(subs)
        RxBus.getBus().toObservable(AppInfoEntity::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { entity ->
                try {
                    if (item.packName == entity.pkgName) {
                        //1、3 置为已安装，2 置为未下载
                        when (entity.type) {
                            AppInfoEntity.TYPE_ADDED -> {
                                item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                            }
                            AppInfoEntity.TYPE_REMOVED -> {
                                item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
                            }
                            AppInfoEntity.TYPE_REPLACED -> {
                                item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                            }
                        }
                        // After a package event the bar is redrawn from the item. Any state other
                        // than downloading hides the bar and text and shows goneView again.
                        refreshProgressBar(item, goneView, progressBar, progressTextView)
                    }
                } catch (e: Exception) {
                }
            }, onError = {
            }, onComplete = {}
            ).addTo(subs)
    }

    /**
     * The bus subscriptions bound to [view]: binding it again drops the former ones, and the
     * destroy of its screen drops the last.
     */
    fun subscriptionsOf(view: View?): CompositeDisposable {
        // Reuses a CompositeDisposable already stored in the view's tag. Otherwise it creates one,
        // stores it, and ties it to the screen's destroy. A tag holding any other object is
        // overwritten. With a null view the new set is stored nowhere and gets no destroy hook.
        val subs = view?.tag as? CompositeDisposable ?: CompositeDisposable().also { subs ->
            view?.tag = subs
            (view?.context as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleObserver {
                // On destroy the set is disposed, not cleared. Per RxJava, anything added to a
                // disposed CompositeDisposable afterwards is disposed at once, so binding the same
                // view after its screen is gone subscribes nothing lasting.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun release() = subs.dispose()
            })
        }
        // clear() disposes the previous task's subscriptions but keeps the set usable. A recycled
        // list row then stops reacting to the app it showed before and listens only for the new
        // one.
        return subs.apply { clear() }
    }

    /**
     * Convenience overload that unwraps the app's downloadTask; a null app leaves the views
     * untouched.
     */
    @SuppressLint("SetTextI18n")
    fun refreshProgressBar(app: AppEntity?, goneView: List<View?>?, progressBar: ProgressBar?, progressTextView: TextView?) {
        app?.let {
            refreshProgressBar(it.downloadTask, goneView, progressBar, progressTextView)
        }
    }

    /**
     * Switches between two layouts. While downloading, the bar and text are shown and goneView is
     * hidden. In every other state the bar and text are hidden and goneView is shown.
     */
    @SuppressLint("SetTextI18n")
    fun refreshProgressBar(item: DownloadTaskEntity?, goneView: List<View?>?, progressBar: ProgressBar?, progressTextView: TextView?) {
        item?.let {
            if (it.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD) {
                progressBar?.visibility = View.VISIBLE
                progressTextView?.visibility = View.VISIBLE
                goneView?.let { list ->
                    for (view in list) {
                        view?.visibility = View.GONE
                    }
                }
                // Percentage as a float. Example: 512 of 2048 bytes gives 25.0. With zero total
                // bytes, float division gives NaN or Infinity instead of throwing, and NaN.toInt()
                // is 0.
                val progress = it.downloadSoFarBytes * 100.0f / it.downloadTotalBytes
                // downloadSpeed is multiplied by 1024 before formatting, so a speed of 300 is
                // passed to the formatter as 307200.
                val downloadSpeed = FileSizeFormatter.formatFileSize(it.downloadSpeed * 1024L)
                // Before any bytes arrive, and also for NaN from a zero total, progress > 0 is
                // false, so the text shows appSize instead of "soFar/total".
                val downloadSize = if (progress > 0) {
                    "${FileSizeFormatter.formatFileSize(it.downloadSoFarBytes)}/${FileSizeFormatter.formatFileSize(it.downloadTotalBytes)}"
                } else {
                    it.appSize
                }
                // Speed and size share one TextView, separated by a run of spaces.
                progressTextView?.text = "${downloadSpeed}           $downloadSize"
                progressBar?.progress = progress.toInt()
            } else {
                progressBar?.visibility = View.GONE
                progressTextView?.visibility = View.GONE
                goneView?.let { list ->
                    for (view in list) {
                        view?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    fun refreshButtonNoProgress(app: AppEntity?, downloadProgressButton: DownloadProgressButton?) {
        app?.let {
            refreshButtonNoProgress(it.downloadTask, downloadProgressButton)
        }
    }

    /**
     * Maps downloadType to button text, state and fixed progress values, without the percentage
     * used by refreshButton. A downloadType outside the listed constants leaves the button as it
     * was.
     */
    fun refreshButtonNoProgress(item: DownloadTaskEntity?, downloadProgressButton: DownloadProgressButton?) {
        item?.let {
            when (it.downloadType) {
                DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> {
                    downloadProgressButton?.currentText = "下载"
                    downloadProgressButton?.state = 4
                    downloadProgressButton?.progress = 0f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_PENDING -> {
                    downloadProgressButton?.currentText = "就绪"
                    downloadProgressButton?.state = 4
                    downloadProgressButton?.progress = 0f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> {
                    downloadProgressButton?.currentText = "继续"
                    downloadProgressButton?.state = 2
                    downloadProgressButton?.progress = 100f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_ERROR -> {
                    downloadProgressButton?.currentText = "重试"
                    downloadProgressButton?.state = 0
                    downloadProgressButton?.progress = 100f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> {
                    downloadProgressButton?.currentText = "重试"
                    downloadProgressButton?.state = 0
                    downloadProgressButton?.progress = 100f
                }
                // While downloading, this variant shows a static pause label at 0 progress rather
                // than a moving percentage.
                DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> {
                    downloadProgressButton?.currentText = "暂停"
                    downloadProgressButton?.state = 1
                    downloadProgressButton?.progress = 0f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> {
                    downloadProgressButton?.currentText = "安装"
                    downloadProgressButton?.state = 3
                    downloadProgressButton?.progress = 100f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {
                    downloadProgressButton?.currentText = "运行"
                    downloadProgressButton?.state = 1
                    downloadProgressButton?.progress = 100f
                }
                // DOWNLOAD_TYPE_UPDATE is drawn here, although clickDownLoadButton reaches it only
                // through its else branch, which starts a download.
                DownloadTaskEntity.DOWNLOAD_TYPE_UPDATE -> {
                    downloadProgressButton?.currentText = "更新"
                    downloadProgressButton?.state = 4
                    downloadProgressButton?.progress = 0f
                }
            }
        }
    }

    fun refreshButton(app: AppEntity?, downloadProgressButton: DownloadProgressButton?) {
        app?.let {
            refreshButton(it.downloadTask, downloadProgressButton)
        }
    }

    /**
     * Like refreshButtonNoProgress, but pending, paused and downloading use the computed
     * percentage, so a paused task keeps its partial fill.
     */
    fun refreshButton(item: DownloadTaskEntity?, downloadProgressButton: DownloadProgressButton?) {
        item?.let {
            // Computed once for every state, even for states that ignore it. The zero-total case
            // yields NaN or Infinity here as in refreshProgressBar.
            val progress = it.downloadSoFarBytes * 100.0f / it.downloadTotalBytes
            when (it.downloadType) {
                DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> {
                    downloadProgressButton?.currentText = "下载"
                    downloadProgressButton?.state = 4
                    downloadProgressButton?.progress = 0f
                }
                // Pending keeps the partial progress, so a queued resume still shows how far it
                // got.
                DownloadTaskEntity.DOWNLOAD_TYPE_PENDING -> {
                    downloadProgressButton?.currentText = "就绪"
                    downloadProgressButton?.state = 4
                    downloadProgressButton?.progress = progress
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> {
                    downloadProgressButton?.currentText = "继续"
                    downloadProgressButton?.state = 2
                    downloadProgressButton?.progress = progress
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_ERROR -> {
                    downloadProgressButton?.currentText = "重试"
                    downloadProgressButton?.state = 0
                    downloadProgressButton?.progress = 100f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> {
                    downloadProgressButton?.currentText = "重试"
                    downloadProgressButton?.state = 0
                    downloadProgressButton?.progress = 100f
                }
                // During download the label is set through setProgressText with empty text and the
                // percentage, not through currentText.
                DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> {
                    downloadProgressButton?.setProgressText(
                        "",
                        progress
                    )
                    downloadProgressButton?.state = 1
                    downloadProgressButton?.progress = progress
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> {
                    downloadProgressButton?.currentText = "安装"
                    downloadProgressButton?.state = 3
                    downloadProgressButton?.progress = 100f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {
                    downloadProgressButton?.currentText = "运行"
                    downloadProgressButton?.state = 1
                    downloadProgressButton?.progress = 100f
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_UPDATE -> {
                    downloadProgressButton?.currentText = "更新"
                    downloadProgressButton?.state = 4
                    downloadProgressButton?.progress = 0f
                }
            }
        }
    }

    /**
     * Sets up a RecyclerView once and redraws it afterwards. Horizontal lists use
     * HomePackageAppAdapter with spacing; vertical lists use HomeAppAdapter. A null recyclerView
     * does nothing.
     */
    fun bindAppListAdapter(context: Context,list: List<AppEntity>?,
                                 recyclerView: RecyclerView?, isHorizontal: Boolean) {
        recyclerView?.let {
            // An existing adapter means the list was already bound, which also keeps the item
            // decoration from being added twice.
            if (recyclerView.adapter == null) {
                // The adapter and the click handler share this copy of list. A null list gives an
                // empty copy, and later calls do not replace it.
                val appList: MutableList<AppEntity> = ArrayList()
                list?.let {
                    appList.addAll(list)
                }
                val adapter: BaseQuickAdapter<AppEntity, BaseViewHolder>
                val linearLayoutManager = LinearLayoutManager(context)
                if (isHorizontal) {
                    adapter = HomePackageAppAdapter(context,appList)
                    linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    // Spacing values are given in dp and converted to pixels for this context.
                    recyclerView.addItemDecoration(
                        SpaceItemDecoration(
                            DensityUtils.dip2px(context, 20f),
                            DensityUtils.dip2px(context, 14f),
                            DensityUtils.dip2px(context, 14f)
                        )
                    )
                } else {
                    adapter = HomeAppAdapter(context,appList)
                    linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                }
                recyclerView.layoutManager = linearLayoutManager
                // The size check drops clicks whose position lies beyond the copied list; a valid
                // row opens its details with no MainTaskEntity.
                adapter.setOnItemClickListener { _, _, position ->
                    if (position < appList.size) {
                        val app = appList[position]
                        gotoAppDetails(context,app.AppID,null,app)
                    }
                }
                recyclerView.adapter = adapter
            } else {
                // On later calls the list argument is not used; the existing adapter only redraws
                // the data it already holds.
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Opens AppDetailsActivity with the id always set. The "obj_main" and "obj" extras are added
     * only when the objects are non-null, so the receiving screen must handle their absence. No
     * intent flags are set.
     */
    fun gotoAppDetails(context: Context,id: Int, mainTask: MainTaskEntity?, app: AppEntity?) {
        val intent = Intent(context, AppDetailsActivity::class.java)
        intent.putExtra("id",id)
        if (mainTask != null) {
            intent.putExtra("obj_main",mainTask)
        }
        if (app != null) {
            intent.putExtra("obj",app)
        }
        context.startActivity(intent)
    }

    /**
     * Works only for adverts whose AdvertType is 3 and only when the target file is not on disk
     * yet. A successful download records the file path in AdvertPath.
     */
    fun downloadAdvertVideo(adv: AdvertEntity?) {
        adv?.let { advertEntity ->
            if (advertEntity.AdvertType == 3){
                // Name is downloadPath plus AdvertSpaceCode then AdvertID then ".mp4". Example:
                // space code "A1" and id 7 give ".../A17.mp4". Repeat calls for the same advert
                // therefore find the file and skip.
                val fileName = downloadPath + File.separator + advertEntity.AdvertSpaceCode + advertEntity.AdvertID +".mp4"
                if (!FileUtils.isFileExists(fileName)) {
                    // AdvertImg is used as the download URL.
                    val task = FileDownloader.getImpl().create(advertEntity.AdvertImg).setPath(fileName)
                    task.setListener(object : FileDownloadListener(){
                        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }
                        override fun warn(task: BaseDownloadTask?) {
                        }
                        override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        }
                        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }
                        // Only success is handled. Paused, warn and error are empty, so after a
                        // failure AdvertPath stays as it was and nothing is saved.
                        override fun completed(task: BaseDownloadTask?) {
                            advertEntity.AdvertPath = fileName
                            // The advert row is saved or updated, matched on its AdvertID.
                            advertEntity.saveOrUpdate("AdvertID = ?", advertEntity.AdvertID.toString())
                        }
                        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }
                    })
                    task.start()
                }
            }
        }
    }

    /**
     * Starts a download with no listener, so the caller gets no progress or failure. The true flag
     * of setPath marks path as a directory, so FileDownloader picks the file name inside it.
     */
    fun downloadFile(url: String,path: String) {
        FileDownloader.getImpl().create(url).setPath(path,true).start()
    }

}
