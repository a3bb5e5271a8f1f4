/*
 * Shows a paged list of apps for one category and loads it page by page through pull-to-refresh
 * and load-more. getInstance stores the category ID in both the field and the arguments, and
 * initData reads it back. initView binds the adapter to appList, initListener wires refresh,
 * load-more and item taps, and lazyLoad shows the loader and makes the first request.
 * requestAppList sends the current pageNumber. On success it replaces the list for page 1 or
 * appends to it for later pages; on failure it steps pageNumber back or shows the empty view.
 * appList is the adapter's own list, so each change to it is followed by notifyDataSetChanged.
 */
package com.weltavel.appmarket.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.ui.adapter.ranking.HomeAppAdapter
import com.weltavel.appmarket.utils.ErrorMessages
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.rxkotlin.subscribeBy

class ClassifyDetailsFragment : BaseFragment() {

    /**排序方式*/
    private var orderType = 0
    /**App的类型 */
    private var appType = 0
    /** 分类ID*/
    private var categoryID = 0
    private var appListAdapter: HomeAppAdapter? = null
    /**
     * The same instance is handed to HomeAppAdapter, so the list must be changed in place and
     * never replaced, or the adapter would keep drawing the old rows.
     */
    private var appList = ArrayList<AppEntity>()
    private val mAppModel: AppRequest by lazy { AppRequest() }

    private val pageSize = 10
    /**
     * Pages count from 1: refresh sets this to 1, load-more raises it before requesting, and a
     * failed later page lowers it again.
     */
    private var pageNumber = 1

    /** 搜索的关键字*/
    private var searchKey = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_classify_details
    }

    /** 当前Fragment绑定视图后，初始化视图 */
    override fun initView() {
        // The list stays hidden behind the empty view until a page with rows arrives, which sets
        // it back to visible.
        updateEmptyView()
        appListAdapter = HomeAppAdapter(getHostContext(), appList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = appListAdapter
    }

    override fun initData() {
        // If the key is missing, the value getInstance already put into the field is kept.
        arguments?.let { categoryID = it.getInt(CATEGORY_ID_KEY, categoryID) }
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNumber = 1
            requestAppList()
        }
        // The page is raised before the request, so from page 2 the request asks for page 3.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageNumber += 1
            requestAppList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        appListAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            if (position < appList.size) {
                val app = appList[position]
                DownloadHelper.gotoAppDetails(getHostContext(), app.AppID, null, app)
            }
        }
    }

    override fun lazyLoad() {
        /**获取app信息数据*/
        showLoading()
        requestAppList()
    }

    /**获取app信息数据*/
    private fun requestAppList() {
        // pageSize is always 10, and pageNumber is read at send time, so the listeners must change
        // it before calling this.
        addDisposable(mAppModel.getAppList(pageSize, pageNumber, orderType, appType, categoryID, searchKey).subscribeBy(
            { json ->
                ResponseHandler.handleResponse(json, object : ResultCallback<String> {
                    override fun onSucceed(succeed: String?) {
                        dismissLoading()
                        // If parsing gives null, the list is left as it is, but both indicators
                        // below are still finished.
                        val apps = GsonUtils.getPersons(succeed, AppEntity::class.java)
                        apps?.let {
                            val position: Int
                            // position is where the new rows will start. With 20 rows loaded, a
                            // page-2 result gives position 20, and page 1 gives 0.
                            if (pageNumber == 1) {//第一页数据，清空本地列表
                                appList.clear()
                                appListAdapter?.notifyDataSetChanged()
                                position = 0
                            } else {// 不是第一页数据
                                position = appList.size
                            }
                            // An empty later page leaves the current rows as they are. The toast
                            // depends on whether earlier pages are still shown. After a page-1
                            // refresh the list has just been cleared, so it reads as no data at all.
                            if (it.isNotEmpty()) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.include_empty).visibility = View.GONE
                                // Download task objects are built for the new rows before they are
                                // shown in the adapter.
                                DownloadManager.impl.appListConvertDownLoadTaskList(it)//添加DownloadTask对象
                                // addAll copies the references into appList, so clearing the
                                // parsed list just below does not remove them from the adapter's
                                // rows.
                                appList.addAll(it)
                                appListAdapter?.notifyDataSetChanged()
                                it.clear()
                                // Scrolls to the first row of the page just added, or to the top
                                // after a refresh.
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
                            } else {
                                if (appList.isNotEmpty()) {
                                    toastLong("没有新数据了!")
                                } else {
                                    toastLong("暂无数据!")
                                }
                            }
                        }
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()//结束加载更多
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()//结束刷新
                    }

                    override fun onError(error: String) {
                        dismissLoading()
                        errorMsg(ErrorMessages.getErrorMessage(error))
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()//结束加载更多
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()//结束刷新
                        // A failed later page keeps the rows shown and is asked for again next time.
                        if (pageNumber > 1) pageNumber -= 1 else updateEmptyView()
                    }
                })
            },
            {
                ResponseHandler.handleError(it, object : ErrorCodeCallback {
                    override fun onError(code: Int, error: String) {
                        dismissLoading()
                        errorMsg(error)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()//结束加载更多
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()//结束刷新
                        // The same recovery as for a failed response. If load-more raised the page
                        // to 3 and failed, it returns to 2, so the next load-more asks for 3
                        // again. A failure on page 1 shows the empty view.
                        if (pageNumber > 1) pageNumber -= 1 else updateEmptyView()
                    }
                })
            },
            {}
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view may already be gone at this point, so it is checked before the not-null calls
        // below.
        if (view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()//结束刷新
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()//结束加载更多
        }
    }


    /**
     * 隐藏列表，根据网络状态显示空布局
     */
    private fun updateEmptyView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
        // The empty view's picture and texts depend on connectivity at the moment of the call: a
        // no-network prompt, or a no-content prompt.
        if (!NetworkUtils.isConnected()) {
            requireView().findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
            ImageLoader.showGlideImage(getHostContext(), R.drawable.icon_empty_no_net, requireView().findViewById<ImageView>(R.id.iv_empty_img)!!)
            requireView().findViewById<TextView>(R.id.tv_empty_title)?.text = "没有网络连接"
            requireView().findViewById<TextView>(R.id.tv_empty_content)?.text = "请连接网络后，点击页面刷新"
        } else {
            // Here the image is loaded before it is made visible, the reverse of the no-network
            // branch.
            ImageLoader.showGlideImage(getHostContext(), R.drawable.icon_empty_no_content, requireView().findViewById<ImageView>(R.id.iv_empty_img)!!)
            requireView().findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_empty_title)?.text = "暂无分类应用"
            requireView().findViewById<TextView>(R.id.tv_empty_content)?.text = "点击页面，获取内容"
        }
        // A tap retries with the current pageNumber, which is 1 in each path that leaves this view
        // showing. It also redraws the prompt, so a restored connection changes its text.
        requireView().findViewById<View>(R.id.include_empty)?.setOnClickListener {
            showLoading()
            updateEmptyView()
            requestAppList()
        }
    }

    companion object CategoryFactory {
        /**
         * The same key is written by getInstance and read by initData, so the two must stay in
         * step.
         */
        private const val CATEGORY_ID_KEY = "categoryID"

        /**
         * 用于获取ClassifyDetailsFragment的对象
         * @param aPPCategoryID 分类ID
         */
        fun getInstance(aPPCategoryID: Int): ClassifyDetailsFragment {
            val categoryDetails = ClassifyDetailsFragment()
            // The category is written into the field, and into the arguments that a fragment
            // rebuilt by the system reads back in initData.
            categoryDetails.categoryID = aPPCategoryID
            categoryDetails.arguments = Bundle().apply { putInt(CATEGORY_ID_KEY, aPPCategoryID) }
            return categoryDetails
        }
    }

}
