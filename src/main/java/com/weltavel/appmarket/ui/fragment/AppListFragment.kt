/*
 * Shows one app package as a scrolling list of apps and passes the package's name to the host
 * activity. Two places choose the request path: lazyLoad and the empty-state retry. A non-empty
 * packageCode loads by code; otherwise appPackageID loads by ID. Both paths parse the JSON into
 * AppPackageListEntity and merge its apps into appList, which the adapter reads directly.
 * pageIndex decides whether a result replaces the list (page 1) or is appended. When there is
 * nothing to show, showEmptyState hides the list and shows a tap-to-retry panel whose image and
 * text depend on network connectivity.
 */
package com.weltavel.appmarket.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppPackageListEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.ui.adapter.ranking.HomeAppAdapter
import com.weltavel.appmarket.utils.ErrorMessages
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.rxkotlin.subscribeBy

class AppListFragment : BaseFragment() {
    /**
     * Created on first use, so a fragment that never loads never builds an AppRequest.
     */
    private val mAppModel: AppRequest by lazy { AppRequest() }

    /**
     * Set in initData from the host activity; stays null if there is no activity.
     */
    var callBackTitle: TitleCallback? = null
    private var homeAdapter: HomeAppAdapter? = null
    /**
     * Only used when packageCode is empty, because packageCode takes priority in lazyLoad and in
     * the retry handler.
     */
    private var appPackageID = 0    //分包ID
    private var loadedPageCount = 0
    private var retryCount = 0
    private var requestCount = 0
    private var title = ""          //标题
    private var packageCode: String = ""    //分包code
    /**
     * The adapter is built with this same list instance, so appending to or clearing it and then
     * notifying the adapter changes the visible rows.
     */
    private var appList = ArrayList<AppEntity>()
    private val pageSize = 10       //每页加载10条
    /**
     * Starts at 1; a refresh resets it to 1 and each load-more adds 1. The success callbacks read
     * it to choose between replacing and appending.
     */
    private var pageIndex = 1
    private var tag = ""

    override fun initData() {
        // The nullable cast gives null when there is no activity, but throws if an attached
        // activity does not implement TitleCallback.
        callBackTitle = activity as TitleCallback?
    }

    override fun initView() {
        // Runs before the adapter exists, so the empty panel is what first appears; it needs the
        // fragment's view, since showEmptyState calls requireView.
        showEmptyState()
        homeAdapter = HomeAppAdapter(getHostContext(), appList)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = homeAdapter
    }

    override fun initListener() {
        // Guards against a click position that is no longer inside appList, for example after a
        // refresh has shrunk the list.
        homeAdapter?.setOnItemClickListener { _, _, position ->
            if (position < appList.size) {
                val entity: AppEntity = appList[position]
                DownloadHelper.gotoAppDetails(getHostContext(), entity.AppID, null, entity)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageIndex = 1
            loadPackageByCode()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageIndex += 1
            loadPackageByCode()
        }
        // Both gestures are switched off right after registration, so these listeners only fire if
        // refresh or load-more is enabled again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    override fun lazyLoad() {
        // Only the first automatic load goes through here; the packageCode check below matches the
        // one in the empty-state retry.
        showLoading()
        if (!TextUtils.isEmpty(packageCode)) {
            loadPackageByCode()
        } else {
            loadPackageById()
        }
    }


    /**
     * 加载分包（ByCode）
     */
    private fun loadPackageByCode() {
        // Fetches by packageCode, moves results to the main thread, and sends each emission
        // through ResponseHandler, which calls one of the callbacks below.
        val disposable = mAppModel
                .getAppPackageDetailByPackageCode(packageCode)
                .compose(SchedulerUtils.ioToMain())
                .subscribeBy(
                        onNext = {
                            ResponseHandler.handleResponse(it, object : ResultCallback<String> {
                                override fun onSucceed(succeed: String?) {
                                    dismissLoading()
                                    // A null result skips all list changes; only the refresh
                                    // indicators are stopped below.
                                    val cpListEntity = GsonUtils.getPerson(succeed, AppPackageListEntity::class.java)
                                    if (cpListEntity != null) {
                                        // TextUtils.isEmpty treats null as empty, so the !! on the
                                        // next line is reached only when the name is present.
                                        if (!TextUtils.isEmpty(cpListEntity.AppPackage?.APPPackageName)) {
                                            callBackTitle?.SendMessageValue(cpListEntity.AppPackage!!.APPPackageName)
                                        }
                                        val list = cpListEntity.AppList
                                        // Called before the null and emptiness check, so it also
                                        // receives a null or empty list.
                                        DownloadManager.impl.appBindDownloadTask(list)
                                        // With pageIndex 1 the old rows are dropped and the scroll
                                        // target is 0. With pageIndex 3 and 20 rows already
                                        // loaded, the target is 20, the first new row.
                                        val positionStart: Int = when (pageIndex) {
                                            1 -> {
                                                appList.clear()
                                                0
                                            }
                                            else -> {
                                                appList.size
                                            }
                                        }
                                        if (list != null && list.isNotEmpty()) {
                                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                                            requireView().findViewById<View>(R.id.include_empty).visibility = View.GONE
                                            // ArrayList.addAll copies the element references, so
                                            // clearing the response list two lines down leaves
                                            // appList intact.
                                            appList.addAll(list)
                                            homeAdapter?.notifyDataSetChanged()
                                            list.clear()
                                            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(positionStart)
                                        } else {
                                            // appList was already cleared when pageIndex is 1, so
                                            // an empty first page always gives the no-data toast
                                            // rather than the no-new-data one.
                                            if (appList.isNotEmpty()) {
                                                toastLong("没有新数据了!")
                                            } else {
                                                toastLong("暂无数据!")
                                            }
                                        }
                                    }
                                    // Both indicators are stopped whatever the outcome, so
                                    // whichever gesture started the load stops spinning.
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                }

                                // Server-level failure: the error key is turned into a message,
                                // and the empty panel replaces the list.
                                override fun onError(error: String) {
                                    dismissLoading()
                                    errorMsg(ErrorMessages.getErrorMessage(error))
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                    showEmptyState()
                                }
                            })
                        },
                        onError = {
                            ResponseHandler.handleError(it, object : ErrorCodeCallback {
                                // Transport or stream failure from the observable; ResponseHandler
                                // turns the throwable into a code and a message.
                                override fun onError(code: Int, error: String) {
                                    dismissLoading()
                                    errorMsg(error)
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                    showEmptyState()
                                }
                            })
                        },
                        onComplete = {}
                )
        // The subscription is handed to the base class instead of being stored here.
        addDisposable(disposable)
    }

    /**
     * 加载分包（ById）
     */
    private fun loadPackageById() {
        // Same parsing, paging and indicator handling as loadPackageByCode, keyed by appPackageID.
        // This chain adds no scheduler step.
        val disposable = mAppModel
                .getAppPackageDetail(appPackageID)
                .subscribeBy(
                        onNext = {
                            ResponseHandler.handleResponse(it, object : ResultCallback<String> {
                                override fun onSucceed(succeed: String?) {
                                    dismissLoading()
                                    val cpListEntity = GsonUtils.getPerson(succeed, AppPackageListEntity::class.java)
                                    if (cpListEntity != null) {
                                        if (!TextUtils.isEmpty(cpListEntity.AppPackage?.APPPackageName)) {
                                            callBackTitle?.SendMessageValue(cpListEntity.AppPackage!!.APPPackageName)
                                        }
                                        val list = cpListEntity.AppList
                                        DownloadManager.impl.appBindDownloadTask(list)
                                        // Same replace-or-append rule as the code path: page 1
                                        // clears and scrolls to 0, later pages scroll to the old
                                        // size.
                                        val positionStart: Int = when (pageIndex) {
                                            1 -> {
                                                appList.clear()
                                                0
                                            }
                                            else -> {
                                                appList.size
                                            }
                                        }
                                        if (list != null && list.isNotEmpty()) {
                                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                                            requireView().findViewById<View>(R.id.include_empty).visibility = View.GONE
                                            appList.addAll(list)
                                            homeAdapter?.notifyDataSetChanged()
                                            list.clear()
                                            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(positionStart)
                                        } else {
                                            if (appList.isNotEmpty()) {
                                                toastLong("没有新数据了!")
                                            } else {
                                                toastLong("暂无数据!")
                                            }
                                        }
                                    }
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                }

                                // Unlike the code path, this failure handler does not switch to
                                // the empty panel, so the current rows stay visible.
                                override fun onError(error: String) {
                                    dismissLoading()
                                    errorMsg(ErrorMessages.getErrorMessage(error))
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                }
                            })
                        },
                        onError = {
                            ResponseHandler.handleError(it, object : ErrorCodeCallback {
                                override fun onError(code: Int, error: String) {
                                    dismissLoading()
                                    errorMsg(error)
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                }
                            })
                        },
                        onComplete = {}
                )
        addDisposable(disposable)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The view may already be gone at this point, so it is checked before requireView is used.
        if (view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    private fun showEmptyState() {
        // The list is hidden first; a successful load with data makes it visible again and hides
        // include_empty.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
        // Connectivity only decides which image and text are shown; the tap-to-retry handler below
        // is registered in both cases.
        if (!NetworkUtils.isConnected()) {
            view?.findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
            // The !! assumes the layout always contains iv_empty_img; the safe calls around it do
            // not protect this argument.
            ImageLoader.showGlideImage(getHostContext(), R.drawable.icon_empty_no_net, view?.findViewById<ImageView>(R.id.iv_empty_img)!!)
            view?.findViewById<TextView>(R.id.tv_empty_title)?.text = "没有网络连接"
            view?.findViewById<TextView>(R.id.tv_empty_content)?.text = "请连接网络后，点击页面刷新"
        } else {
            ImageLoader.showGlideImage(getHostContext(), R.drawable.icon_empty_no_content, view?.findViewById<ImageView>(R.id.iv_empty_img)!!)
            view?.findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE

            view?.findViewById<TextView>(R.id.tv_empty_title)?.text = "暂无内容"
            view?.findViewById<TextView>(R.id.tv_empty_content)?.text = "点击页面，获取内容"
        }

        // Registered again on every call, so each call replaces the previous handler instead of
        // adding another one.
        view?.findViewById<View>(R.id.include_empty)?.setOnClickListener {
            showLoading()
            // Called again so the image and text reflect connectivity at the moment of the tap,
            // before the new request starts.
            showEmptyState()
            // 按与首次加载相同的方式重新请求
            if (!TextUtils.isEmpty(packageCode)) {
                loadPackageByCode()
            } else {
                loadPackageById()
            }
        }
    }

    /**
     * 接口定义
     */
    interface TitleCallback {
        /**
         * Receives the package name from either load path, and only when that name is non-empty.
         */
        fun SendMessageValue(strValue: String) // 回传标题
    }

    /**
     * This layout must contain every id looked up here: recyclerView, refreshLayout,
     * include_empty, iv_empty_img, tv_empty_title and tv_empty_content.
     */
    override fun getLayoutId(): Int = R.layout.fragment_app_list

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {
        /**
         * Sets the private fields directly on the new instance. An empty packageCode means the
         * list is loaded by appPackageID, for example getInstance(5, "", "x") loads package 5.
         */
        fun getInstance(appPackageID: Int, packageCode: String, title: String): AppListFragment {
            val listFragment = AppListFragment()
            listFragment.title = title
            listFragment.packageCode = packageCode
            listFragment.appPackageID = appPackageID
            return listFragment
        }
    }
}
