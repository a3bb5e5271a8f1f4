/*
 * Shows app search results in a vertical list and, when the first page has rows, a second card of
 * apps that others also downloaded, based on the first hit. A host seeds the list with
 * addInitModelList, which resets paging to page 1 and stores the search key. refreshModelList then
 * fetches pages for that key into the same mAppList the adapter wraps, so each change ends in
 * notifyDataSetChanged. Tapping a row opens AppDetailsActivity for that entry. Each network
 * subscription is registered through addDisposable.
 */
package com.weltavel.appmarket.ui.fragment.search

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppDetailsLikeEntity
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.ui.adapter.ranking.HomeAppAdapter
import com.weltavel.appmarket.utils.ErrorMessages
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import io.reactivex.rxkotlin.subscribeBy

class SearchResultFragment : BaseFragment() {
    private var mAdapter: HomeAppAdapter? = null
    private var pendingCount: Int = 0
    private var totalCount: Int = 0
    /**
     * Last page that actually delivered rows. addInitModelList sets it to 1, and refreshModelList
     * moves it only when a page is non-empty.
     */
    private var mPageIndex: Int = 0
    private var pageSize = 20
    private var hasMore: Boolean = false
    /**
     * The adapter holds this very list instance, so it is changed in place with clear and addAll
     * and never reassigned.
     */
    private var mAppList: ArrayList<AppEntity> = arrayListOf()
    /**
     * Key used by refreshModelList. It stays empty until addInitModelList has been called.
     */
    private var searchKey: String = ""

    companion object {
        /**
         * Attaches the given bundle as the fragment's arguments before the fragment is used.
         */
        fun newInstance(bundle: Bundle): SearchResultFragment {
            return SearchResultFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Created on first use, so no AppRequest exists until a request is made.
     */
    private val mAppModel: AppRequest by lazy {
        AppRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun lazyLoad() {
    }

    override fun initView() {
        // mAdapter is only created in initData, so the list gets an adapter here only if initData
        // has already run.
        val rvList = view?.findViewById<RecyclerView>(R.id.rv_select_list)
        rvList?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.rv_select_list)?.adapter = mAdapter

    }

    override fun initData() {
        // Hands the adapter mAppList itself, not a copy, which is why later edits to mAppList need
        // only a notify call.
        mAdapter = HomeAppAdapter(getHostContext(), mAppList)
    }

    override fun initListener() {
        mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Ignores positions that fall outside the current mAppList.
                if (i < mAppList.size){
                    val appInfo = mAppList[i]
                    val intent = Intent(getHostContext(), AppDetailsActivity::class.java)
                    // Passes both the AppID and the whole AppEntity to the details screen.
                    intent.putExtra("id", appInfo.AppID)
                    intent.putExtra("obj", appInfo)
                    startActivity(intent)
                }
            }
        })
    }


    /**
     * 添加初始化数据
     */
    fun addInitModelList(search: String, list: List<AppEntity>?) {
        // Resets paging and replaces any earlier results with the new search.
        hasMore = false
        mPageIndex = 1
        mAppList.clear()
        searchKey = search
        // With a null list, the old rows are still cleared, but both cards keep their current
        // visibility.
        if (list != null) {
            mAppList.addAll(list)
            if (list.size > 0) {
                val cvApkList = view?.findViewById<CardView>(R.id.cv_apk_list)
                cvApkList?.visibility = View.VISIBLE
                // Related apps are looked up for the first result only.
                loadRelevantApps(list[0].AppID)
            } else {
                // An empty result hides both the app-list card and the related-downloads card.
                val cvApkList = view?.findViewById<CardView>(R.id.cv_apk_list)
                cvApkList?.visibility = View.GONE
                val cvDownloadList = view?.findViewById<CardView>(R.id.cv_download_list)
                cvDownloadList?.visibility = View.GONE
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * 请求刷新数据
     * */
    fun refreshModelList(page: Int) {
        // Requests page `page` of 10 items for searchKey. ioToMain delivers the callbacks on the
        // main thread, where the views are touched.
        addDisposable(mAppModel.getAppList(10, page, searchKey)
            .compose(SchedulerUtils.ioToMain())
            .subscribeBy(
                onNext = { response ->
                    ResponseHandler.handleResponse(response, object : ResultCallback<String> {
                        override fun onSucceed(succeed: String?) {
                            val preSize: Int
                            // Page 1 replaces the list, while other pages append. preSize marks
                            // where the new rows begin: with 10 rows loaded and page 2 returning
                            // 10 more, preSize is 10 and the list scrolls to position 10.
                            if (page == 1) {
                                mAppList.clear()
                                preSize = 0
                            } else {
                                preSize = mAppList.size
                            }
                            val apps: List<AppEntity>? = GsonUtils.getPersons(succeed, AppEntity::class.java)
                            // A page that is empty or cannot be parsed leaves mPageIndex
                            // unchanged. For page 1 the list was already cleared, so the no-data
                            // toast shows; for later pages the existing rows remain and the
                            // no-more-data toast shows.
                            if (apps != null && apps.isNotEmpty()) {
                                mAppList.addAll(apps)
                                mPageIndex = page
                                mAdapter?.notifyDataSetChanged()
                                val rvList = view?.findViewById<RecyclerView>(R.id.rv_select_list)
                                rvList?.scrollToPosition(preSize)
                            } else {
                                if (mAppList.isNotEmpty()) {
                                    toastShort("没有新数据了!")
                                } else {
                                    toastShort("暂无数据!")
                                }
                                mAdapter?.notifyDataSetChanged()
                            }
                        }

                        override fun onError(error: String) {
                            // Server-reported errors are first mapped to display text through
                            // ErrorMessages.
                            errorMsg(ErrorMessages.getErrorMessage(error))
                        }
                    })
                },
                onError = { throwable ->
                    ResponseHandler.handleError(throwable, object : ErrorCodeCallback {
                        override fun onError(code: Int, error: String) {
                            // Transport or parse failures arrive already converted to a message by
                            // ResponseHandler.handleError.
                            errorMsg(error)
                        }
                    })
                }
            ))
    }

    /**
     * 请求相关应用列表
     * */
    private fun loadRelevantApps(appID: Int) {
        // Fetches the first page of 10 apps related to appID and fills the related-downloads card.
        addDisposable(
            mAppModel.getRelevantAppList(10, 1, appID)
                .subscribeBy(
                    onNext = { response ->
                        ResponseHandler.handleResponse(
                            response,
                            object : ResultCallback<String> {
                                override fun onSucceed(succeed: String?) {
                                    val appDetailsLike: AppDetailsLikeEntity? =
                                        GsonUtils.getPerson(succeed, AppDetailsLikeEntity::class.java)
                                    // If the parsed body is null or OthersDownloadList is null,
                                    // cv_download_list keeps whatever visibility it had.
                                    appDetailsLike?.let {
                                        val dataList = appDetailsLike.OthersDownloadList
                                        dataList?.let {
                                            if (dataList.isNotEmpty()) {
                                                val cvDownloadList = view?.findViewById<CardView>(R.id.cv_download_list)
                                                cvDownloadList?.visibility = View.VISIBLE
                                                // Binds download tasks to the entries, then
                                                // DownloadHelper renders them into rv_download_list,
                                                // whose previous adapter is cleared first.
                                                DownloadManager.impl.appBindDownloadTask(dataList)
                                                DownloadHelper.bindAppListAdapter(
                                                    getHostContext(),
                                                    dataList,
                                                    view?.findViewById<RecyclerView>(R.id.rv_download_list)?.apply { adapter = null },
                                                    false
                                                )
                                            } else {
                                                val cvDownloadList = view?.findViewById<CardView>(R.id.cv_download_list)
                                                cvDownloadList?.visibility = View.GONE
                                            }
                                        }
                                    }
                                }

                                // Failures leave the related-downloads card as it was.
                                override fun onError(error: String) {
                                }
                            })
                    },
                    onError = { throwable ->
                        ResponseHandler.handleError(throwable, object : ErrorCodeCallback {
                            override fun onError(code: Int, error: String) {
                            }
                        })
                    }
                )
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
