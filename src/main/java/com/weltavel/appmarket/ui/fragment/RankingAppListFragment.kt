/*
 * Shows one ranking package of apps: the first three entries fill a fixed three-slot header, and
 * all other entries go into a RecyclerView list. lazyLoad starts loadRankingData, which fetches
 * the package by packageCode, parses it and binds download tasks. It then splits the entries
 * between mTopList and mAppList, and the subscriber notifies the adapter and binds the header
 * slots. The adapter is built on mAppList itself, so the split only shows after
 * notifyDataSetChanged. When the request fails, updateEmptyState fills the placeholder, and
 * tapping the placeholder retries.
 */
package com.weltavel.appmarket.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.NetworkUtils
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppPackageEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.ui.adapter.ranking.RankingAdapter
import com.weltavel.appmarket.utils.ErrorMessages
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.fragment_ranking_app_list.*

class RankingAppListFragment : BaseFragment() {

    companion object Factory {

        /**
         * Sets title and packageCode directly on the new instance; packageCode must be set before
         * lazyLoad runs because it selects the package that is requested.
         */
        fun getInstance(packageCode: String, title: String): RankingAppListFragment {

            val newFragment = RankingAppListFragment()
            newFragment.mTitle = title

            newFragment.packageCode = packageCode
            return newFragment
        }
    }

    private var mRankingAppListItemAdapter: RankingAdapter? = null

    private var mTitle = ""
    private var packageCode = ""
    // Entries for the scrolling list; the adapter holds this same list object, so it has to be
    // changed in place, not reassigned.
    private var mAppList = arrayListOf<AppEntity>()
    // Up to three header entries, kept in slot order: first, second, third.
    private var mTopList = arrayListOf<AppEntity>()
    // Raw entries from responses; addAll appends, so a repeated request adds its entries to those
    // already held.
    private var mRankingList = arrayListOf<AppEntity>()

    // The request object is created on first use.
    private val mAppModel: AppRequest by lazy { AppRequest() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ranking_app_list
    }

    override fun initData() {

    }

    override fun initView() {
        updateEmptyState()
        // The placeholder is filled from the current connectivity before any data arrives.
        mRankingAppListItemAdapter = RankingAdapter(getHostContext(), mAppList)

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = mRankingAppListItemAdapter
    }

    override fun initListener() {
        mRankingAppListItemAdapter?.setOnItemClickListener { adapter, view, position ->
            //排行榜跳转详情
            if (position < mAppList.size) {
                val appEntity = mAppList[position]
                DownloadHelper.gotoAppDetails(getHostContext(), appEntity.AppID, null, appEntity)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    // Shows the loading indicator before the request; the subscriber dismisses it on success or on
    // error.
    override fun lazyLoad() {
        showLoading()
        loadRankingData()
    }

    /**
     * 请求数据
     */
    private fun loadRankingData() {
        Logger.t("RankTime").d(System.currentTimeMillis().toString())
        // Timestamps tagged RankTime are logged at request start, on response and after rendering,
        // so the three can be compared.
        val disposable = mAppModel.getAppPackageDetailByPackageCode(packageCode)
                .compose(SchedulerUtils.ioToMain<String>())
                .flatMap { response ->
                    Logger.t("RankTime").d(System.currentTimeMillis().toString())
                    // Both callbacks finish before Observable.just below, so the subscriber
                    // receives mRankingList whether parsing succeeded or the handler reported an
                    // error.
                    ResponseHandler.handleResponse(response, object : ResultCallback<String> {
                        override fun onSucceed(result: String?) {
                            val appPackageEntity = GsonUtils.getPerson<AppPackageEntity>(result, AppPackageEntity::class.java)
                            //绑定下载信息
                            DownloadManager.impl.appBindDownloadTask(appPackageEntity.AppList)
                            // An empty result shows "no new data" if mAppList already has entries
                            // and "no data" otherwise, and leaves both split lists unchanged.
                            mRankingList.addAll(appPackageEntity.AppList)
                            if (null != mRankingList) {
                                if (mRankingList.isNullOrEmpty()) {
                                    if (!mAppList.isNullOrEmpty()) {
                                        toastLong("没有新数据了!")
                                    } else {
                                        toastLong("暂无数据!")
                                    }
                                } else {
                                    //先取topLIst
                                    mTopList.clear()
                                    var i = 0
                                    val size = mRankingList.size
                                    while (i < size) {
                                        // The first pass takes at most three entries flagged IsTop
                                        // == 1, and the one at index 1 goes to the front; flagged
                                        // entries A, B, C at indexes 0, 1, 2 give A, then B,A,
                                        // then B,A,C.
                                        if (mTopList.size < 3 && mRankingList[i].IsTop == 1) {
                                            if (i == 1) {
                                                mTopList.add(0, mRankingList[i])
                                            } else {
                                                mTopList.add(mRankingList[i])
                                            }
                                        }
                                        i++
                                    }
                                    //补足啊topList
                                    var y = 0
                                    val count = mRankingList.size
                                    while (y < count) {
                                        // The second pass tops the header up to three from entries
                                        // not yet taken, in rank order, inserting at the front
                                        // when exactly one is held. Unflagged A, B, C give A, then
                                        // B,A, then B,A,C. Every entry not in the header is
                                        // appended to mAppList in its original order.
                                        if (mTopList.size < 3 && !mTopList.contains(mRankingList[y])) {
                                            if (mTopList.size == 1) {
                                                mTopList.add(0, mRankingList[y])
                                            } else {
                                                mTopList.add(mRankingList[y])
                                            }
                                        } else {
                                            // Entries already in the header are skipped, so no
                                            // entry appears in both the header and the list.
                                            if (!mTopList.contains(mRankingList[y])) {
                                                mAppList.add(mRankingList[y])
                                            }
                                        }
                                        y++
                                    }
                                }

                            }
                        }

                        // Only shows the message; mRankingList is still emitted below as it
                        // stands.
                        override fun onError(error: String) {
                            errorMsg(ErrorMessages.getErrorMessage(error))
                        }
                    })
                    // The whole mRankingList is emitted, not the split lists, so the subscriber's
                    // empty check counts header and list entries together.
                    Observable.just(mRankingList)
                }
        addDisposable(disposable.subscribeBy(
                onNext = { list ->
                    dismissLoading()
                    if (null != list && list.isNotEmpty()) {
                        // The placeholder is hidden only for a non-empty emission. Header slots
                        // are bound for as many entries as mTopList holds, so unused slots keep
                        // their previous content.
                        include_empty.visibility = View.GONE
                        //header
                        when (mTopList.size) {
                            1 -> {
                                bindFirstItem(mTopList[0])
                            }
                            2 -> {
                                bindFirstItem(mTopList[0])
                                bindSecondItem(mTopList[1])
                            }
                            3 -> {
                                bindFirstItem(mTopList[0])
                                bindSecondItem(mTopList[1])
                                bindThirdItem(mTopList[2])
                            }
                        }

                    }
                    mRankingAppListItemAdapter!!.notifyDataSetChanged()
                    Logger.t("RankTime").d(System.currentTimeMillis().toString())
                }, onError = { e ->
            ResponseHandler.handleError(e, object : ErrorCodeCallback {
                // Errors in the stream itself end the loading, show the message and refresh the
                // placeholder for the current connectivity.
                override fun onError(code: Int, error: String) {
                    dismissLoading()
                    errorMsg(error)
                    updateEmptyState()
                }
            })
        }, onComplete = {

        })
        )

    }

    // The !! calls need the fragment attached and the first image view present; button and image
    // listeners are set only when those views exist. A title longer than 6 characters gets maxEms
    // 5, otherwise 6; for example, a 10-character title is capped at 5 ems.
    private fun bindFirstItem(appEntity: AppEntity) {
        ImageLoader.showGlideImageDefaultCircleCrop(activity!!, appEntity.AppICO, iv_img_first!!)
        tv_title_first.text = appEntity.AppTitle
        if (tv_title_first.text.length > 6) {
            tv_title_first.maxEms = 5
        } else {
            tv_title_first.maxEms = 6
        }
        if (btn_submit_first != null) {
            //刷新按钮状态
            DownloadHelper.refreshButton(appEntity, btn_submit_first)
            //观察下载状态
            DownloadHelper.observableButton(appEntity, btn_submit_first)

            btn_submit_first.setOnClickListener {
                //点击下载
                DownloadHelper.clickDownLoadButton(appEntity)
            }
        }
        if (iv_img_first != null) {
            iv_img_first.setOnClickListener {
                DownloadHelper.gotoAppDetails(getHostContext(), appEntity.AppID, null, appEntity)
            }
        }
    }


    // Same binding as bindFirstItem, applied to the second slot's views.
    private fun bindSecondItem(appEntity: AppEntity) {
        ImageLoader.showGlideImageDefaultCircleCrop(activity!!, appEntity.AppICO, iv_img_second!!)
        tv_title_second.text = appEntity.AppTitle
        if (tv_title_second.text.length > 6) {
            tv_title_second.maxEms = 5
        } else {
            tv_title_second.maxEms = 6
        }
        if (btn_submit_second != null) {
            //刷新按钮状态
            DownloadHelper.refreshButton(appEntity, btn_submit_second)
            //观察下载状态
            DownloadHelper.observableButton(appEntity, btn_submit_second)
            btn_submit_second.setOnClickListener {
                //点击下载
                DownloadHelper.clickDownLoadButton(appEntity)
            }
        }
        if (iv_img_second != null) {
            iv_img_second.setOnClickListener {
                DownloadHelper.gotoAppDetails(getHostContext(), appEntity.AppID, null, appEntity)
            }
        }
    }

    // Same binding as the other slots, for the third slot; the maxEms rule here comes after the
    // button wiring, with the same result.
    private fun bindThirdItem(appEntity: AppEntity) {
        ImageLoader.showGlideImageDefaultCircleCrop(activity!!, appEntity.AppICO, iv_img_third!!)
        tv_title_third.text = appEntity.AppTitle

        if (btn_submit_third != null) {
            //刷新按钮状态
            DownloadHelper.refreshButton(appEntity, btn_submit_third)
            //观察下载状态
            DownloadHelper.observableButton(appEntity, btn_submit_third)
            btn_submit_third.setOnClickListener {
                //点击下载
                DownloadHelper.clickDownLoadButton(appEntity)
            }
        }
        if (tv_title_third.text.length > 6) {
            tv_title_third.maxEms = 5
        } else {
            tv_title_third.maxEms = 6
        }
        if (iv_img_third != null) {
            iv_img_third.setOnClickListener {
                DownloadHelper.gotoAppDetails(getHostContext(), appEntity.AppID, null, appEntity)
            }
        }
    }

    /**
     * 根据网络情况更新缺省页
     */
    private fun updateEmptyState() {
        // Chooses the image and texts by connectivity at call time; the views are reached with ?.
        // or ?.let, except iv_empty_img!!, which requires that view to exist.
        if (NetworkUtils.isConnected()) {
            ImageLoader.showGlideImage(getHostContext(), R.drawable.icon_empty_no_content, iv_empty_img!!)
            iv_empty_img?.visibility = View.VISIBLE
            tv_empty_title?.text = "暂无排行列表"
            tv_empty_content?.text = "点击页面，获取排行"
        } else {
            iv_empty_img?.let {
                it.visibility = View.VISIBLE
            }
            ImageLoader.showGlideImage(getHostContext(), R.drawable.icon_empty_no_net, iv_empty_img!!)
            tv_empty_title?.let {
                it.text = "没有网络连接"
            }
            tv_empty_content?.let {
                it.text = "请连接网络后，点击页面刷新"
            }
        }
        // Tapping the placeholder shows loading, refreshes the placeholder and repeats the
        // request; the new response's entries are added to those already held.
        include_empty?.let {
            it.setOnClickListener {
                showLoading()
                updateEmptyState()
                loadRankingData()
            }
        }

    }
}
