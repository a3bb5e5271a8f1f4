/*
 * Shows the download task list with an empty state, an edit mode for selecting and deleting tasks,
 * a start-all/pause-all toggle, and a "guess" app list below it. lazyLoad reads tasks from
 * DownloadManager on an io thread and marks those already installed. It then replaces the contents
 * of taskList on the main thread. The adapter is built over that same list, so the code edits it
 * in place and then calls notifyDataSetChanged. Three RxBus subscriptions set up in initListener
 * add new tasks, refresh the option-all label, and apply install or uninstall results to matching
 * tasks. After tasks are loaded, added or deleted, updateListVisibility and updateCountText keep
 * the cards and the count title in line.
 */
package com.weltavel.appmarket.ui.fragment.download

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.aihuanji.commonres.widgets.decoration.DividerDecoration
import com.weltavel.aihuanji.commonres.widgets.dialog.MessageDialog
import com.weltavel.appmarket.R
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.bean.AppAllEntity
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.ui.activity.MainActivity
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.ui.adapter.download.DownloadTaskAdapter
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.AppListUtils
import com.weltavel.appmarket.utils.download.DownloadManager
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class DownloadQueueFragment : BaseFragment() {

    companion object {
        /**
         * Gives each instance an empty arguments Bundle; nothing in this class reads from it.
         */
        fun newInstance(): DownloadQueueFragment {
            return DownloadQueueFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Nullable so the adapter can be built in initData and attached in initView; every use goes
     * through a safe call.
     */
    private var adapter: DownloadTaskAdapter? = null
    /**
     * Switches item clicks between toggling selection and opening details; handleEdit sets it and
     * handleCancel clears it.
     */
    private var isEditMode = false
    /**
     * Mirrors the select-all icon; checkAll, uncheckAll and updateAllCheckState are the only
     * writers.
     */
    private var isAllChecked = false
    /**
     * The one list the adapter is constructed with, so it is only cleared and refilled, never
     * reassigned; a new ArrayList here would leave the adapter showing the old one.
     */
    private var taskList: ArrayList<DownloadTaskEntity> = ArrayList()
    // true: 显示"全部开始", false: 显示"全部暂停"
    private var isStartAllState: Boolean = true

    override fun getLayoutId(): Int = R.layout.fragment_download_queue

    override fun initData() {
        // Hands taskList itself to the adapter, which is why later code changes the list in place.
        adapter = DownloadTaskAdapter(getHostContext(), taskList)
    }

    override fun initView() {
        // The title bar is shown only when the host is MainActivity; in any other host it is
        // hidden.
        if (getHostContext() is MainActivity) {
            view?.findViewById<View>(R.id.include_titleBar)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_titleBar_title)?.text = "下载管理"
        } else {
            view?.findViewById<View>(R.id.include_titleBar)?.visibility = View.GONE
        }
        initEmptyView()
        // 列表
        view?.findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(getHostContext())
        view?.findViewById<RecyclerView>(R.id.rv_list)?.addItemDecoration(
            DividerDecoration(getHostContext(), 1, 2, R.color.public_color_E7E7E7)
        )
        // Attaches the adapter built in initData, so initData must have run before this for the
        // list to have an adapter.
        view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
    }

    override fun initListener() {
        // 编辑按钮
        view?.findViewById<TextView>(R.id.tv_option_edit)?.setOnClickListener {
            // The edit text acts as a toggle: in edit mode it leaves, otherwise it enters.
            if (isEditMode) {
                handleCancel()
            } else {
                handleEdit()
            }
        }
        // 取消按钮
        view?.findViewById<TextView>(R.id.tv_option_cancel)?.setOnClickListener {
            isEditMode = false
            handleCancel()
        }
        // 全选按钮
        view?.findViewById<ImageView>(R.id.iv_option_check)?.setOnClickListener {
            if (isAllChecked) {
                uncheckAll()
            } else {
                checkAll()
            }
        }
        // 删除按钮
        view?.findViewById<TextView>(R.id.tv_option_deleteCheck)?.setOnClickListener {
            deleteSelected()
        }
        
        // 列表点击
        adapter?.setOnItemClickListener { _, _, position ->
            if (position < taskList.size) {
                val entity = taskList[position]
                if (isEditMode) {
                    // In edit mode a click flips the item's select flag and then recomputes
                    // whether every item is now selected.
                    entity.select = !entity.select
                    updateAllCheckState()
                    adapter?.notifyDataSetChanged()
                } else {
                    // Outside edit mode the click opens AppDetailsActivity, passing appID under
                    // both "id" and "obj".
                    val intent = Intent(getHostContext(), AppDetailsActivity::class.java)
                    intent.putExtra("id", entity.appID)
                    intent.putExtra("obj", entity.appID)
                    startActivity(intent)
                }
            }
        }
        
        // 长按删除
        adapter?.setOnItemLongClickListener { _, _, position ->
            if (position >= 0 && position < taskList.size) {
                val entity = taskList[position]
                if (null != entity) {
                    showDelDialog(entity, position)
                }
            }
            true
        }
        // 全部开始按钮
        view?.findViewById<TextView>(R.id.tv_option_optionAll)?.setOnClickListener {
            // An empty list stops here with a toast, before any DownloadManager call.
            if (taskList.size <= 0) {
                toastLong("暂无应用")
                return@setOnClickListener
            }
            // The button only acts when getDownloadCount finds at least one task; a list holding
            // only installed tasks leaves both the flag and the label unchanged.
            val downloadCount = getDownloadCount()
            if (downloadCount > 0) {
                if (isStartAllState) { // 点击全部开始 变成全部暂停
                    // Starting passes the whole taskList and flips the flag so the label becomes
                    // "全部暂停"; pausing calls pauseAllTask and flips it back.
                    DownloadManager.impl.startTaskDownloadList(taskList)
                    isStartAllState = !isStartAllState
                } else { // 点击全部暂停 变成全部开始
                    DownloadManager.impl.pauseAllTask()
                    isStartAllState = !isStartAllState
                }
                // The label follows the locally flipped flag; updateOptionAllText may later reset
                // it from the actual task states.
                if(isStartAllState)
                    view?.findViewById<TextView>(R.id.tv_option_optionAll)?.text = "全部开始"
                else
                    view?.findViewById<TextView>(R.id.tv_option_optionAll)?.text = "全部暂停"
            }
        }
        // 添加任务
        addDisposable(
            RxBus.getBus().toObservable(DownloadTaskEntity::class.java)
                .compose(SchedulerUtils.ioToMain())
                .subscribeBy(onNext = {
                    addTask(it)
                }, onError = {
                }, onComplete = {
                })
        )
        // 刷新全部开始全部暂停按钮
        addDisposable(
            RxBus.getBus().toObservable(AppAllEntity::class.java)
                .compose(SchedulerUtils.ioToMain())
                .subscribeBy(onNext = {
                    updateOptionAllText()
                }, onError = {
                }, onComplete = {
                })
        )
        // 安装结果
        addDisposable(RxBus.getBus().toObservable(AppInfoEntity::class.java)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                try {
                    // Install events are matched by package name, and only the first matching task
                    // is updated before the loop breaks; any exception thrown in the loop is
                    // caught and dropped.
                    for (item in taskList) {
                        if (item != null && item.packName == it.pkgName) {
                            // ADDED and REPLACED mark the task installed and REMOVED returns it to
                            // the default state; any other type leaves downloadType as it was but
                            // still refreshes the list.
                            when (it.type) {
                                AppInfoEntity.TYPE_ADDED -> {
                                    item?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                }
                                AppInfoEntity.TYPE_REMOVED -> {
                                    item?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
                                }
                                AppInfoEntity.TYPE_REPLACED -> {
                                    item?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                }
                            }
                            adapter?.notifyDataSetChanged()
                            break
                        }
                    }
                } catch (ex: Exception) {
                }
            }, onError = {
            }, onComplete = {
            }
        ))
    }

    /**
     * Loads the tasks off the main thread and applies them on it, then starts the guess list load;
     * the empty view's click runs it again to reload.
     */
    override fun lazyLoad() {
        // 加载数据
        val observable: Observable<ArrayList<DownloadTaskEntity>> = Observable
            .create(ObservableOnSubscribe<ArrayList<DownloadTaskEntity>> { emitter ->
                val list = DownloadManager.impl.getTaskList()
                // 已安装的应用更新下载状态
                for (entity in list) {
                    val packName = entity.packName
                    // This check runs on the io thread for each task, and a match overrides
                    // whatever downloadType the manager stored with DOWNLOAD_TYPE_INSTALLED.
                    if (AppInstallHelper.isApplicationAvilible(getHostContext(), packName)) {
                        entity?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                    }
                }
                // Emits the list once and never calls onComplete.
                emitter.onNext(list)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // On error the loading indicator is dismissed and the views are refreshed from whatever
        // taskList already holds.
        addDisposable(observable.subscribeBy(
            onNext = {
                if (null != it) {
                    dismissLoading()
                    // Clear plus addAll keeps the adapter's list instance; the refresh calls after
                    // it depend on the list already being replaced.
                    taskList.clear()
                    taskList.addAll(it)
                    adapter?.notifyDataSetChanged()
                    updateListVisibility()
                    updateCountText()
                    updateOptionAllText()
                }

            },
            onError = {
                    dismissLoading()
                    adapter?.notifyDataSetChanged()
                    updateListVisibility()
                    updateCountText()
                    updateOptionAllText()

            },
            onComplete = {

            }
        ))
        // 加载猜你喜欢
        loadGuessList()
    }

    // 设置空布局
    private fun initEmptyView() {
        view?.findViewById<TextView>(R.id.tv_empty_title)?.text = "暂无下载任务"
        // Tapping the empty view shows loading and runs lazyLoad again, which also reloads the
        // guess list.
        view?.findViewById<View>(R.id.include_empty)?.setOnClickListener {
            showLoading()
            lazyLoad()
        }
    }

    /**
     * Counts tasks in any of seven states: update, default, start, paused, error, warn and
     * download. Installed tasks and any other state are left out; for example, [DOWNLOAD,
     * INSTALLED, PAUSED] gives 2.
     */
    private fun getDownloadCount(): Int {
        var count = 0
        for (entity in taskList) {
            if (entity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_UPDATE) {
                count += 1
            } else if (entity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT) {
                count += 1
            } else if (entity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_START) {
                count += 1
            } else if (entity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED) {
                count += 1
            } else if (entity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_ERROR) {
                count += 1
            } else if (entity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_WARN) {
                count += 1
            } else if (entity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD) {
                count += 1
            }
        }
        return count
    }

    /**
     * 更新数量
     */
    @SuppressLint("SetTextI18n")
    private fun updateCountText() {
        val downloadCount = getDownloadCount()
        var countStr = ""
        // The count only decides whether a suffix appears, while the number shown is
        // taskList.size. For example, three tasks with one installed give a count of 2 and the
        // title "下载任务(3)"; if all three were installed, the title is just "下载任务".
        if (downloadCount > 0) {
            countStr = "(${taskList.size})"
        }
        view?.findViewById<TextView>(R.id.tv_count)?.text = "下载任务$countStr"
    }

    /**
     * 显示应用列表
     */
    private fun updateListVisibility() {
        // Exactly one of the list card and the empty card is visible.
        if (taskList.size > 0) {
            view?.findViewById<CardView>(R.id.cv_download_list)?.visibility = View.VISIBLE
            view?.findViewById<CardView>(R.id.cv_empty)?.visibility = View.GONE
        } else {
            view?.findViewById<CardView>(R.id.cv_download_list)?.visibility = View.GONE
            view?.findViewById<CardView>(R.id.cv_empty)?.visibility = View.VISIBLE
        }
    }

    /**
     * 更新开始下载按钮的文字
     */
    private fun updateOptionAllText() {
        // The flag is recomputed from scratch and stays true unless some task is in
        // DOWNLOAD_TYPE_DOWNLOAD. For example, [PAUSED, DOWNLOAD] gives false and "全部暂停", while
        // [PAUSED, ERROR] gives true and "全部开始".
        isStartAllState = true
        for (entity in taskList) {
            if (entity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD) {
                isStartAllState = false
                break
            }
        }
        if (isStartAllState) {
            view?.findViewById<TextView>(R.id.tv_option_optionAll)?.text = "全部开始"
        } else {
            view?.findViewById<TextView>(R.id.tv_option_optionAll)?.text = "全部暂停"
        }
    }

    /**
     * 增加一条下载任务
     *
     * @param entity
     */
    private fun addTask(entity: DownloadTaskEntity?) {
        // Null events are ignored.
        if (null == entity) {
            return
        }
        // A task whose packName is already listed is not added again, so repeated bus posts for
        // one package still give one row.
        for (item in taskList) {
            if (item.packName == entity.packName) {
                return
            }
        }
        taskList.add(entity)
        adapter?.notifyDataSetChanged()
        updateListVisibility()
        updateCountText()
    }

    /**
     * 进入编辑模式
     */
    private fun handleEdit() {
        // Every task is paused before selection starts.
        DownloadManager.impl.pauseAllTask()
        isEditMode = true
        // 展开编辑
        view?.findViewById<LinearLayout>(R.id.ll_option_open)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.ll_option_close)?.visibility = View.GONE
        adapter?.setEdit(isEditMode)
        adapter?.notifyDataSetChanged()
    }

    /**
     * 退出编辑模式
     */
    private fun handleCancel() {
        isEditMode = false
        view?.findViewById<LinearLayout>(R.id.ll_option_open)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.ll_option_close)?.visibility = View.VISIBLE
        adapter?.setEdit(isEditMode)
        adapter?.notifyDataSetChanged()
    }

    /**
     * 全选
     */
    private fun checkAll() {
        isAllChecked = true
        // 全选按钮
        view?.findViewById<ImageView>(R.id.iv_option_check)?.setImageResource(R.drawable.icon_select_check)
        // Marks every task and sets the checked icon without looking at edit mode.
        for (entity in taskList) {
            entity.select = true
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 取消全选
     */
    private fun uncheckAll() {
        isAllChecked = false
        // 全选按钮
        view?.findViewById<ImageView>(R.id.iv_option_check)?.setImageResource(R.drawable.icon_select_normal)
        for (entity in taskList) {
            entity.select = false
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 更新全部选中的状态
     */
    private fun updateAllCheckState() {
        var checkedCount = 0
        for (entity in taskList) {
            if (entity.select) {
                checkedCount += 1
            }
        }
        // An empty list has checkedCount 0 equal to size 0, so it counts as all checked. With
        // three tasks and two selected, the icon returns to normal.
        if (checkedCount == taskList.size) {
            isAllChecked = true
            // 全选按钮
            view?.findViewById<ImageView>(R.id.iv_option_check)?.setImageResource(R.drawable.icon_select_check)
        } else {
            isAllChecked = false
            // 全选按钮
            view?.findViewById<ImageView>(R.id.iv_option_check)?.setImageResource(R.drawable.icon_select_normal)
        }
    }

    /**
     * 删除选中
     */
    private fun deleteSelected() {
        // Removal goes through the iterator, because removing from an ArrayList inside a for-each
        // loop throws ConcurrentModificationException. Each selected task is deleted in
        // DownloadManager before it leaves the list.
        val iterator = taskList.iterator()
        while (iterator.hasNext()) {
            val entity = iterator.next()
            if (entity.select) {
                DownloadManager.impl.deleteTask(entity)
                iterator.remove()
            }
        }
        adapter?.notifyDataSetChanged()
        updateListVisibility()
        updateCountText()
    }

    /**
     * 确认删除任务弹出窗
     *
     * @param entity
     * @param position
     */
    private fun showDelDialog(entity: DownloadTaskEntity, position: Int) {
        // Confirm deletes the task in DownloadManager and removes the row at the position captured
        // at long-press time through the adapter; cancel does nothing.
        MessageDialog(activity).setTitle("是否删除该任务").setBtnSubmit("确定",
            View.OnClickListener {
                DownloadManager.impl.deleteTask(entity)
                adapter?.remove(position)
                adapter?.notifyDataSetChanged()
                updateListVisibility()
                updateCountText()
            }
        ).setBtnCancel("取消", View.OnClickListener {
        }).show()

    }

    /**
     * 加载猜你喜欢列表
     */
    private fun loadGuessList() {
        // Focus is turned off for the guess list before it loads.
        view?.findViewById<RecyclerView>(R.id.rv_guess)?.isFocusable = false
        // Requests 10 apps. requireView throws if the view is gone, unlike the safe calls used
        // elsewhere.
        addDisposable(AppListUtils.guessAppListByCount(getHostContext(), 10, requireView().findViewById<CardView>(R.id.cv_guess), view?.findViewById<RecyclerView>(R.id.rv_guess), false))
    }

    /**
     * Only delegates to super.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
