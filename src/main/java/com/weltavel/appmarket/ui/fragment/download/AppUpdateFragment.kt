/*
 * Builds the screen that lists installed apps with available updates, turns each one into an
 * update download task, and offers one button that starts them all. The update list is loaded on
 * an IO thread, and the results are shown on the main thread. That code fills a task list which
 * the adapter holds by reference, so refreshing the adapter is enough to show new rows. The same
 * task list drives the title count, the total download size and the update-all action. A separate
 * row of up to 10 suggested apps is loaded alongside.
 */
package com.weltavel.appmarket.ui.fragment.download

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.ui.adapter.download.AppUpdateAdapter
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.AppListUtils
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.TipDialogs
import com.weltavel.appmarket.utils.download.DownloadManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_app_update.*

class AppUpdateFragment : BaseFragment() {

    // The same list instance is handed to the adapter in initData, so it must be changed in place
    // rather than reassigned.
    private var downloadTaskList: ArrayList<DownloadTaskEntity> = ArrayList()

    // Holds the app entries from the last load; getTotalSize sums their sizes.
    private var appList:ArrayList<AppEntity> = ArrayList()

    private var adapter: AppUpdateAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_app_update
    }

    override fun initData() {
        // The adapter keeps this list reference, so later additions show up after
        // notifyDataSetChanged.
        adapter = AppUpdateAdapter(getHostContext(), downloadTaskList)
    }

    override fun initView() {
        updateTitle()
        initEmptyView()
    }

    @SuppressLint("SetTextI18n")
    private fun updateTitle() {
        val size = downloadTaskList.size
        var title = "应用更新"
        if (size > 0){
            title = "应用更新(${size})"
        }
        (activity as DownloadManageActivity).setTitleBarTitle(title)
    }

    override fun initListener() {
        rv_update_list?.layoutManager = LinearLayoutManager(activity)
        rv_update_list?.adapter = adapter
        rv_update_list?.isFocusable = false
        tv_update?.setOnClickListener {
            showUpdateAllDialog()
        }
    }

    override fun lazyLoad() {
        loadUpdateList()
        loadGuessList()
    }

    @SuppressLint("SetTextI18n")
    private fun loadUpdateList(){
        showLoading()
        // Runs on the IO scheduler: it snapshots the helper's update list before asking it to
        // reload, then converts each app into a task marked as an update.
        val observable: Observable<List<AppEntity>> = Observable.create { emitter ->
            val updateList = AppInstallHelper.updateAppList
            reloadUpdateAppList()
            appList.clear()
            appList.addAll(updateList)
            if (appList.size > 0) {
                for (appInfo: AppEntity in appList) {
                    val downloadTaskInfo = DownloadManager.impl
                        .appConvertDownloadTask(appInfo)
                    // download type of an update task
                    downloadTaskInfo.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_UPDATE
                    downloadTaskList.add(downloadTaskInfo)
                }
            }
            // Emits once and never completes, so only onNext or onError ever reaches the
            // subscriber.
            emitter.onNext(appList)
        }

        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {list ->
                    dismissLoading()
                    showUpdateList(list)
                },
                onError = {
                    dismissLoading()
                },
                onComplete = {}
            )
    }

    private fun initEmptyView(){

        tv_empty_title?.text = "没有可更新的应用"
        // Tapping the empty view runs the whole load again.
        include_empty?.setOnClickListener {
            loadUpdateList()
        }
    }

    // Decides what to show from downloadTaskList, not from the emitted list; with 2 tasks the
    // title gets the count "(2)" and the list and button become visible.
    private fun showUpdateList(list: List<AppEntity>) {
        updateTitle()
        if (downloadTaskList.size > 0) {
            adapter?.notifyDataSetChanged()
            tv_update?.text = "一键更新(${FileSizeFormatter.formatFileSize(getTotalSize())})"
            cv_update_list?.visibility = View.VISIBLE
            rl_app_update?.visibility = View.VISIBLE
        } else {
            tv_update?.text = "一键更新"
            cv_update_list?.visibility = View.GONE
            rl_app_update?.visibility = View.GONE
        }
            val visibility = rl_app_update?.visibility

            // 根据可见性设置另一个控件的可见性
        if (visibility == View.GONE) {
            cv_empty?.visibility = View.VISIBLE
        } else {
            cv_empty?.visibility = View.GONE
        }
    }

    private fun reloadUpdateAppList() {
        AppInstallHelper.loadUpdateAppList()
    }

    private fun getTotalSize(): Long {
        var totalSize: Long = 0
        appList.forEach {
            // Sizes are widened to Long before summing, e.g. 1000 + 2500 gives 3500 for the
            // formatter.
            totalSize += it.Size.toLong()
        }
        return totalSize
    }

    private fun showUpdateAllDialog() {
        TipDialogs.getTipDialog(getHostContext(), "全部更新", "确定要更新所有应用吗？",
            "确定", View.OnClickListener {
                // Only the confirm button starts downloads, and it starts every task currently in
                // the list; cancel does nothing.
                DownloadManager.impl.startTaskList(downloadTaskList)
            },
            "取消", View.OnClickListener {}
        )?.show()
    }

    private fun loadGuessList() {
        // Registering the returned disposable lets the base fragment dispose of the suggestion
        // request.
        addDisposable(
            AppListUtils.guessAppListByCount(getHostContext(), 10,
                cv_guess,
                rv_guess,
                false
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
