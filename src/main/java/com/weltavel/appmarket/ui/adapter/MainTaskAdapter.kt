/*
 * Binds the rows of the home list, which come in two layouts: a single app with a download button,
 * and a package of apps with an inner list and a one-key-install button. For app rows, bindItem
 * draws the text and icon. It then calls refreshButton once with the stored download task and
 * subscribes to two RxBus streams, download progress and install changes. Events for the row's own
 * package update that shared DownloadTaskEntity and redraw the button. Package rows build a
 * DownloadTaskAdapter over the apps' download tasks, and their install button starts the tasks
 * whose select flag is set.
 */
package com.weltavel.appmarket.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * 主页应用列表Adapter
 */
class MainTaskAdapter(context: Context, list : MutableList<MainTaskEntity>) : BaseMultiItemQuickAdapter<MainTaskEntity, BaseViewHolder>(list) {


    /** 上下文对象 */
    var context: Context = context

    /**
     * Each MainTaskEntity's itemType picks one of these two layouts, and bindItem then looks up
     * view ids that exist only in the matching layout.
     */
    init {
        // 应用item
        addItemType(MainTaskEntity.TYPE_APP, R.layout.list_item_main_app)
        // 应用包item
        addItemType(MainTaskEntity.TYPE_PACK, R.layout.list_item_main_pack)
    }

    /**
     * 实现显示数据
     */
    override fun convert(helper: BaseViewHolder, item: MainTaskEntity?) {
        bindItem(helper, item)
    }


    /**
     * 根据数据的不同，显示不同的视图
     */
    protected fun bindItem(helper: BaseViewHolder, entity : MainTaskEntity?) {
        // A rebound row drops the bus subscriptions of the item it showed before.
        val subs = DownloadHelper.subscriptionsOf(helper.itemView)
        val entityApp = entity
        // A null entity binds nothing, yet the btn_submit click listener at the end of bindItem is
        // still registered.
        if (entityApp != null) {
            val imgView = helper.getView<ImageView>(R.id.iv_img)
            when(entityApp.itemType) {
                MainTaskEntity.TYPE_APP -> {
                    val buttonView = helper.getView<DownloadProgressButton>(R.id.btn_submit)
                    // 应用item实体
                    val appEntity = entityApp.appEntity
                    // 显示的信息
                    if (appEntity != null) {
                        helper.setText(R.id.tv_title, appEntity.AppTitle)
                        ImageLoader.showGlideImageDefault(context, appEntity.AppICO, imgView)
                        // Joins the formatted download count, a fixed suffix and separator, and
                        // the formatted byte size into one line; Size is widened to Long before
                        // formatting.
                        helper.setText(R.id.tv_content, AppInstallHelper.formatDownloadCount(appEntity.DownLoadCount) +"次下载" + " | " + FileSizeFormatter.formatFileSize(appEntity.Size.toLong()))

                        val tagView = helper.getView<ImageView>(R.id.iv_tag_zs)
                        // Only IsHot equal to 1 shows the tag. Visibility is set in both branches
                        // because a recycled row may still carry the previous item's setting.
                        if(appEntity.IsHot == 1) {
                            tagView.visibility = View.VISIBLE
                        } else {
                            tagView.visibility = View.GONE
                        }
                        // 显示的状态
                        val downloadTaskEntity = entityApp.downloadTaskEntity
                        if(downloadTaskEntity != null) {
                            // Draws the stored state first, so the button is correct before any
                            // bus event arrives; a row without a download task gets no button
                            // update and no subscriptions.
                            refreshButton(helper, downloadTaskEntity, buttonView)
                            // 接受广播，实现下载
                            RxBus.getBus().toObservable(DownloadTaskEntity::class.java)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(onError = {}, onComplete = {}, onNext = { task ->
                                        try {
                                            // Every row's subscription receives every task event,
                                            // so only events whose packName matches this row's
                                            // AppKey are used. The fields are copied into the
                                            // row's own entity so a later rebind draws current
                                            // progress, while the button is drawn from the event
                                            // itself. The try/catch keeps an exception here from
                                            // reaching the observer and ending the subscription.
                                            if (entityApp.itemType == MainTaskEntity.TYPE_APP && (appEntity.AppKey == task.packName)) {
                                                downloadTaskEntity.downloadId = task.downloadId
                                                downloadTaskEntity.downloadType = task.downloadType
                                                downloadTaskEntity.downloadSoFarBytes = task.downloadSoFarBytes
                                                downloadTaskEntity.downloadTotalBytes = task.downloadTotalBytes
                                                refreshButton(helper, task, buttonView)
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }).addTo(subs)
                            // 接受应用安装状态的变化
                            RxBus.getBus().toObservable(AppInfoEntity::class.java)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(onError = {}, onComplete = {}, onNext = { task ->
                                        try {
                                            // ADDED and REPLACED mark the app installed, REMOVED
                                            // returns it to the default download state, and any
                                            // other type only redraws. The change is written to
                                            // the shared entity so later binds keep it.
                                            if (appEntity.AppKey == task.pkgName) {
                                                when (task.type) {
                                                    AppInfoEntity.TYPE_ADDED -> {
                                                        downloadTaskEntity.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                                        refreshButton(helper, downloadTaskEntity, buttonView)
                                                    }
                                                    AppInfoEntity.TYPE_REMOVED -> {
                                                        downloadTaskEntity.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
                                                        refreshButton(helper, downloadTaskEntity, buttonView)
                                                    }
                                                    AppInfoEntity.TYPE_REPLACED -> {
                                                        downloadTaskEntity.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                                        refreshButton(helper, downloadTaskEntity, buttonView)
                                                    }
                                                    else -> refreshButton(helper, downloadTaskEntity, buttonView)
                                                }
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }).addTo(subs)
                        }
                    }
                }
                MainTaskEntity.TYPE_PACK -> {
                    // 应用包item
                    val appListItemView = helper.getView<TextView>(R.id.tv_submit)
                    // 应用包实体
                    val appPackageEntity = entityApp.appPackageEntity
                    // 显示的信息
                    if (appPackageEntity != null) {
                        helper.setText(R.id.tv_title, appPackageEntity.APPPackageName)
                        ImageLoader.showGlideImageDefault(context, appPackageEntity.APPPackageICO, imgView)
                        // For example, APPCount 5, APPSize 120 and SizeUnit MB give "5个应用 |
                        // 共120MB"; the size is shown as stored, not formatted.
                        helper.setText(R.id.tv_content, appPackageEntity.APPCount.toString() + "个应用" + " | " + "共" + appPackageEntity.APPSize+ appPackageEntity.SizeUnit)
                        appListItemView?.setText("一键安装")
                        // 设置应用包点击列表
                        val listView = helper.getView<RecyclerView>(R.id.rv_list_pack_app)
                        if (listView != null) {
                            val listAdapter = listView.adapter
                            // The inner list and the one-key-install listener are built when this
                            // view holder is bound to a package it did not show before. A rebind of
                            // the same package just refreshes the existing adapter.
                            if(listAdapter == null || listView.tag !== appPackageEntity) {
                                listView.tag = appPackageEntity
                                // 这里要获取如下数据： 下载任务实体列表
                                val appListEntitys = appPackageEntity.AppList
                                // Collects each app's downloadTask in AppList order. The inner
                                // adapter and the click listener below hold this same list, so
                                // they see the same entity objects.
                                val downloadTaskEntitys : ArrayList<DownloadTaskEntity> = ArrayList<DownloadTaskEntity>()
                                for (itemTask in appListEntitys) {
                                    downloadTaskEntitys.add(itemTask.downloadTask)
                                }
                                // 实例化adapter
                                val adapter = DownloadTaskAdapter(mContext, downloadTaskEntitys)

                                // 判断列表中的应用按钮处理
                                appListItemView?.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // 获取选中的条目
                                        val selectList = ArrayList<DownloadTaskEntity>()
                                        // Reads select at click time, not at bind time; with
                                        // nothing selected, an empty list is passed to
                                        // startTaskList.
                                        for (downloadTaskEntity in downloadTaskEntitys) {
                                            if (downloadTaskEntity.select) {
                                                selectList.add(downloadTaskEntity)
                                            }
                                        }

                                        // 下载选中的
                                        DownloadManager.impl.startTaskList(selectList)
                                    }
                                })

                                listView.setLayoutManager(LinearLayoutManager(mContext))
                                listView.adapter = adapter
                            } else {
                                // When the same package is bound again, the inner adapter keeps
                                // its list and only redraws it from the entities' current state.
                                listAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

        // 点击按钮的监听
        helper.addOnClickListener(R.id.btn_submit)
    }


    /**
     * 更新按钮状态
     */
    fun refreshButton(helper : BaseViewHolder?, item : DownloadTaskEntity, buttonView: DownloadProgressButton?) {
        // Draws the button only from the item's itemType, downloadType and byte counts. A null
        // buttonView turns every call into a no-op, and a downloadType not listed leaves the
        // button as it was.
        when(item.itemType) {
            DownloadTaskEntity.TYPE_APP -> {
                // Percent of bytes received: 512 of 2048 bytes gives 25.0. Only the pending,
                // downloading and paused states show it.
                val percent : Float = item.downloadSoFarBytes * 100.0f / item.downloadTotalBytes
                // 按下载状态码刷新按钮
                when (item.downloadType) {
                    DownloadTaskEntity.DOWNLOAD_TYPE_PENDING -> {
                        buttonView?.setCurrentText("就绪")
                        buttonView?.setState(4)
                        buttonView?.setProgress(percent)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> {
                        buttonView?.setCurrentText("下载")
                        buttonView?.setState(4)
                        buttonView?.setProgress(0.0f)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> {
                        // While downloading, the label is left empty and the percent is passed
                        // with it for the button to display.
                        buttonView?.setProgressText("", percent)
                        buttonView?.setState(1)
                        buttonView?.setProgress(percent)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> {
                        buttonView?.setCurrentText("安装")
                        buttonView?.setState(3)
                        buttonView?.setProgress(100.0f)
                    }
                    // Error and warning are drawn the same way, as a full bar offering retry.
                    DownloadTaskEntity.DOWNLOAD_TYPE_ERROR -> {
                        buttonView?.setCurrentText("重试")
                        buttonView?.setState(0)
                        buttonView?.setProgress(100.0f)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> {
                        buttonView?.setCurrentText("重试")
                        buttonView?.setState(0)
                        buttonView?.setProgress(100.0f)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> {
                        buttonView?.setCurrentText("继续")
                        buttonView?.setState(2)
                        buttonView?.setProgress(percent)
                    }
                    DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {
                        buttonView?.setCurrentText("运行")
                        buttonView?.setState(1)
                        buttonView?.setProgress(100.0f)
                    }
                }
            }
            // Package items only get their label and a full bar; their state is not changed.
            DownloadTaskEntity.TYPE_PACK -> {
                // 一键安装
                buttonView?.setCurrentText("一键安装")
                buttonView?.setProgress(100.0f)
            }
            else -> {
            }
        }
    }



}
