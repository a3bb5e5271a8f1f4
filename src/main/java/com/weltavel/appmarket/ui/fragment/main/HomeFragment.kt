/*
 * Builds the market's home screen from a four-entry shortcut grid, an advert banner, a list of
 * app-package sections and a paged app list. initData creates the adapters over lists that this
 * fragment owns, and initView attaches them, so initView needs initData to have run first.
 * initListener wires clicks, the scroll-driven title fade and paging, and a bus subscription that
 * redraws the banner. onViewCreated starts the banner and both network loads. Each load fills its
 * list inside the response callback, then notifies its adapter and calls updateEmptyView, which
 * shows a placeholder while both content areas are still hidden.
 */
package com.weltavel.appmarket.ui.fragment.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.aihuanji.commonres.widgets.banner.Banner
import com.weltavel.aihuanji.commonres.widgets.banner.listener.OnBannerListener
import com.weltavel.aihuanji.commonres.widgets.banner.loader.BannerImageLoader
import com.weltavel.aihuanji.commonres.widgets.decoration.GridSpaceItemDecoration
import com.weltavel.aihuanji.commonres.widgets.decoration.SpaceItemDecoration
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppPackageListEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.bean.RxBusEntity
import com.weltavel.appmarket.bean.common.OptionEntity
import com.weltavel.appmarket.constant.PageCode
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.ui.activity.AppSearchActivity
import com.weltavel.appmarket.ui.activity.ClassifyActivity
import com.weltavel.appmarket.ui.activity.MainActivity
import com.weltavel.appmarket.ui.adapter.ranking.HomeAppAdapter
import com.weltavel.appmarket.ui.adapter.ranking.HomeOptionAdapter
import com.weltavel.appmarket.ui.adapter.ranking.HomeTaskAdapter
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.DensityUtils
import com.weltavel.appmarket.utils.IntentNavigator
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.edittext.ClearEditText
import com.weltavel.appmarket.widgets.recyclerview.LoadMoreRecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * @title { 首页页面 }
 */
class HomeFragment : BaseFragment() {

    private var optionAdapter: HomeOptionAdapter? = null
    private var mAdapter: HomeTaskAdapter? = null
    private var mAppListAdapter: HomeAppAdapter? = null
    /**
     * Set when a page comes back shorter than mAppListSize. loadAppList returns at once while this
     * is true, and only a full page inside loadAppList clears it, so once set it stays set for the
     * fragment's life.
     */
    private var hasNoMore = false
    /**
     * The adapters get these lists by reference, so the loads change them in place with clear and
     * addAll and never swap in a new list.
     */
    private val optionList: ArrayList<OptionEntity> = ArrayList()
    private var mMainTaskList: ArrayList<MainTaskEntity> = ArrayList()
    private var mAppList: ArrayList<AppEntity> = ArrayList()
    /**
     * Created on first use, which is the first load started from onViewCreated.
     */
    private val mAppModel: AppRequest by lazy {
        AppRequest()
    }
    /**
     * Page size sent with each request; a page with fewer entries than this counts as the last
     * page.
     */
    private var mAppListSize: Int = 100
    /**
     * One-based page index. Page 1 replaces mAppList, and later pages append to it.
     */
    private var pageNumber: Int = 1

    override fun getLayoutId(): Int = R.layout.fragment_home
    /**
     * Does nothing, because onViewCreated starts the loads directly.
     */
    override fun lazyLoad() = Unit

    override fun initData() {
        // The order of these four entries fixes the positions 0 to 3 that the option click handler
        // in initListener switches on.
        optionList.add(OptionEntity("必备", R.drawable.icon_home_base))
        optionList.add(OptionEntity("排行", R.drawable.icon_home_rank))
        optionList.add(OptionEntity("分类", R.drawable.icon_home_category))
        optionList.add(OptionEntity("热游", R.drawable.icon_home_hot_game))
        optionAdapter = HomeOptionAdapter(getHostContext(), optionList)
        mAdapter = HomeTaskAdapter(getHostContext(), mMainTaskList)
        mAppListAdapter = HomeAppAdapter(getHostContext(), mAppList)
    }

    override fun initView() {
        initEmptyView()
        // 选项
        view?.findViewById<RecyclerView>(R.id.rv_home_option)?.layoutManager =
                GridLayoutManager(activity, 4)
        view?.findViewById<RecyclerView>(R.id.rv_home_option)?.adapter = optionAdapter
        // The span count of 4 matches the four option entries, so they all fit on a single row.
        view?.findViewById<RecyclerView>(R.id.rv_home_option)?.addItemDecoration(GridSpaceItemDecoration(4, DensityUtils.dip2px(activity, 28f), DensityUtils.dip2px(activity, 0f), false))

        // 主任务列表
        view?.findViewById<RecyclerView>(R.id.rv_home_app)?.layoutManager =
                LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.rv_home_app)?.layoutManager?.setAutoMeasureEnabled(false)
        view?.findViewById<RecyclerView>(R.id.rv_home_app)?.adapter = mAdapter
        view?.findViewById<RecyclerView>(R.id.rv_home_app)?.addItemDecoration(
                SpaceItemDecoration(DensityUtils.dip2px(activity, 10f), DensityUtils.dip2px(activity, 10f), DensityUtils.dip2px(activity, 10f)))

        // 应用列表
        view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.setAutoLoadMore(true)
        view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.useDefaultLoadMore()
        // Paging requests from the list go to loadAppList, which does nothing once hasNoMore is
        // set.
        view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.setLoadMoreListener { loadAppList() }
        view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.layoutManager =
                LinearLayoutManager(activity)
        view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.layoutManager?.setAutoMeasureEnabled(false)
        view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.adapter = mAppListAdapter
    }

    override fun initListener() {
        view?.findViewById<CardView>(R.id.cv_home_option)?.setOnClickListener {
        }
        // 选项切换
        optionAdapter?.setOnItemClickListener { _, _, position ->
            when (position) {
                // Positions follow the add order in initData. Position 2 opens the classify page
                // through gotoClassifyPage instead of IntentNavigator.
                0 -> {
                    IntentNavigator.gotoAppList(getHostContext(), "HomeBase")
                }
                1 -> {
                    IntentNavigator.gotoRankList(getHostContext(), "HomeRank")
                }
                2 -> {
                    gotoClassifyPage()
                }
                3 -> {
                    IntentNavigator.gotoAppList(getHostContext(), "HomeHotGame")
                }
            }
        }
        view?.findViewById<ClearEditText>(R.id.et_titleBar_search)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(getHostContext(), AppSearchActivity::class.java))
            }
        })
        // 监听Top动态作用于TitleBar
        view?.findViewById<NestedScrollView>(R.id.nsv_main)?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // The title bar's alpha rises linearly over the first 250 px of scroll and is
                // clamped at 1 beyond that. For example, scrollY 125 gives 0.5. The host activity
                // must be a MainActivity, or the cast throws.
                if (scrollY.toFloat() > 250f) {
                    (activity as MainActivity).alphaTitleBar(0, 1f)
                } else {
                    (activity as MainActivity).alphaTitleBar(0, scrollY.toFloat() / 250f)
                }
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, content 3000 px tall in a 1800 px viewport triggers only at
                // exactly scrollY 1200.
                val contentView = v.getChildAt(0)
                val scrollViewMeasuredHeight = contentView.measuredHeight
                val scrollViewHeight = v.measuredHeight
                //计算内容与NestedScrollView的高度差，相等时ScrollView已滚动到底部
                if (scrollY == scrollViewMeasuredHeight - scrollViewHeight) {
                    // ScrollView滚动到底部，加载更多
                    view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.dispatchLoadMore()
                }
            }
        })
        // 主任务点击事件
        mAdapter?.setOnItemClickListener { _, _, position ->
            if (position < mMainTaskList.size) {
                // The bounds check guards against a click position from before the list was last
                // replaced.
                val taskEntity = mMainTaskList[position]
                val appPackageEntity = taskEntity.appPackageEntity
                // All three pack types open the same package app list by ID and name.
                // TYPE_PACK_APP_LIST has no branch, so a click on it does nothing here.
                when (taskEntity.itemType) {
                    MainTaskEntity.TYPE_PACK -> {
                        appPackageEntity?.let {
                            IntentNavigator.gotoAppList(getHostContext(), it.APPPackageID, it.APPPackageName)
                        }
                    }
                    MainTaskEntity.TYPE_PACK_IMG -> {
                        appPackageEntity?.let {
                            IntentNavigator.gotoAppList(getHostContext(), it.APPPackageID, it.APPPackageName)
                        }
                    }
                    MainTaskEntity.TYPE_PACK_IMG_LIST -> {
                        appPackageEntity?.let {
                            IntentNavigator.gotoAppList(getHostContext(), it.APPPackageID, it.APPPackageName)
                        }
                    }
                }
            }
        }
        // 应用点击事件
        mAppListAdapter?.setOnItemClickListener { _, _, position ->
            if (position >= 0 && position < mAppList.size) {
                val appEntity = mAppList[position]
                // Opens the details screen for the tapped entry, passing its AppID along with the
                // entity itself.
                DownloadHelper.gotoAppDetails(getHostContext(), appEntity.AppID, null, appEntity)
            }
        }
        // RxBus监听
        val disposable = RxBus.getBus().toObservable(RxBusEntity::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { busEntity ->
                            when (busEntity.type) {
                                "MainBanner" -> {
                                    refreshBanner()
                                }
                            }
                        },
                        onError = {
                            refreshBanner()
                        },
                        onComplete = {}
                )
        // Kept with addDisposable, the same way as the network subscriptions.
        addDisposable(disposable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so the view exists and the findViewById lookups succeed. The banner is
        // set up first, then the task list, which shows the loading indicator, then the app list.
        initBanner()
        loadMainTaskList()
        loadAppList()
    }

    /**
     * 设置banner
     */
    private fun initBanner() {
        view?.findViewById<Banner>(R.id.banner)?.setImageLoader(object : BannerImageLoader() {
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                if (imageView != null) {
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    // A null path is passed on as an empty string. icon_default_banner serves as
                    // both the placeholder and the error image.
                    ImageLoader.showGlideImage(getHostContext(), path ?: "", R.drawable.icon_default_banner, R.drawable.icon_default_banner, imageView)
                }
            }
        })
        // Each slide stays 5000 ms.
        view?.findViewById<Banner>(R.id.banner)?.setDelayTime(5000) //设置轮播时间
        // Draws from the adverts AdvertManager holds right now, then asks AdvertManager for fresh
        // data.
        refreshBanner()
        AdvertManager.loadMainBannerData()
    }

    /**
     * 刷新Banner
     */
    private fun refreshBanner() {
        // The click listener below captures this same snapshot, so a banner position always
        // indexes the advert whose image sits at that position.
        val advertList = AdvertManager.getMainBanner()
        val imgList = ArrayList<Any?>()
        for (advert in advertList) {
            imgList.add(advert.AdvertImg)
        }
        // With no adverts, the banner gets one empty entry so it still has an image to show.
        // Clicks on it are ignored because advertList is empty.
        if (imgList.isEmpty()) imgList.add("")
        //设置图片集合
        view?.findViewById<Banner>(R.id.banner)?.setImages(imgList)
        view?.findViewById<Banner>(R.id.banner)?.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                try {
                    if (position < advertList.size) {
                        val advertEntity = advertList[position]
                        IntentNavigator.gotoAdvertPager(getHostContext(), advertEntity)
                    }
                } catch (e: Exception) {
                }
            }
        })
        //banner设置方法全部调用完毕时最后调用
        view?.findViewById<Banner>(R.id.banner)?.start()
    }

    /**
     * 加载应用列表
     */
    private fun loadAppList() {
        if (hasNoMore) {
            return
        }
        // Requests mAppListSize entries for the current pageNumber.
        addDisposable(mAppModel.getAppList(mAppListSize, pageNumber)
                // The response is handled on the main thread, which also draws mAppList.
                .compose(SchedulerUtils.ioToMain())
                .flatMap {
                    ResponseHandler.handleResponse(it, object : ResultCallback<String> {
                        override fun onSucceed(result: String?) {
                            val entityList = GsonUtils.getPersons(result, AppEntity::class.java)
                            // Each parsed page has its download tasks bound before it is stored in
                            // mAppList.
                            DownloadManager.impl.appBindDownloadTask(entityList)
                            // An empty page leaves mAppList, hasNoMore and pageNumber unchanged.
                            // For example, a full page 1 of 100 entries moves pageNumber to 2. If
                            // page 2 then returns 40, those are appended to make 140, hasNoMore is
                            // set and pageNumber stays 2.
                            if (entityList.size > 0) {
                                if (pageNumber == 1) {
                                    mAppList.clear()
                                    mAppList.addAll(entityList)
                                } else {
                                    mAppList.addAll(entityList)
                                }
                                if (entityList.size < mAppListSize) {
                                    hasNoMore = true
                                } else {
                                    hasNoMore = false
                                    pageNumber += 1
                                }
                            }
                        }

                        override fun onError(msg: String) {
                            errorMsg(msg)
                        }
                    })
                    // mAppList is emitted whether handleResponse took the success or the error
                    // path, so the onNext block below runs in both cases.
                    Observable.just(mAppList)
                }
                .compose(SchedulerUtils.ioToMain())
                .subscribeBy(
                        onNext = {
                            view?.findViewById<CardView>(R.id.cv_home_app_list)?.visibility = View.VISIBLE
                            view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.visibility = View.VISIBLE
                            if (hasNoMore) {
                                view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.loadMoreFinish(false, false)
                            } else {
                                view?.findViewById<LoadMoreRecyclerView>(R.id.rv_home_app_list)?.loadMoreFinish(false, true)
                            }
                            mAppListAdapter?.notifyDataSetChanged()
                            dismissLoading()
                            updateEmptyView()
                        },
                        onError = {
                            ResponseHandler.handleError(it, object : ErrorCodeCallback {
                                // A failed request leaves the list areas as they were, so
                                // updateEmptyView may show the placeholder.
                                override fun onError(errorCode: Int, msg: String) {
                                    errorMsg(msg)
                                    dismissLoading()
                                    updateEmptyView()
                                }
                            })
                        },
                        onComplete = {}
                ))
    }

    /**
     * 加载主任务列表
     */
    private fun loadMainTaskList() {
        // The indicator shown here is dismissed by loadAppList's result, not by this load.
        showLoading()
        addDisposable(mAppModel.getAppPackageListByCode("", 1, 0)
                .compose(SchedulerUtils.ioToMain())
                .flatMap {
                    ResponseHandler.handleResponse(it, object : ResultCallback<String> {
                        override fun onSucceed(result: String?) {
                            val appPackageListEntityList = GsonUtils.getPersons(result, AppPackageListEntity::class.java)
                            // If the conversion returns null, the previous task list stays as it
                            // was.
                            val mainTaskList = DownloadManager.impl.appPackagesConvertMainTaskList(appPackageListEntityList)
                            if (mainTaskList != null) {
                                for (mainTask in mainTaskList) {
                                    val appPackageEntity = mainTask.appPackageEntity
                                    appPackageEntity?.let { entity ->
                                        when (entity.APPPackageTypeCode) {
                                            "TextTop" -> mainTask.itemType = MainTaskEntity.TYPE_PACK
                                            "ImageTop" -> mainTask.itemType = MainTaskEntity.TYPE_PACK_IMG_LIST
                                            "ImageBig" -> mainTask.itemType = MainTaskEntity.TYPE_PACK_IMG
                                            "List" -> mainTask.itemType = MainTaskEntity.TYPE_PACK_APP_LIST
                                            else -> {
                                            }
                                        }
                                    }
                                }
                                // The qualifier is needed because this code runs inside the
                                // anonymous ResultCallback.
                                this@HomeFragment.mMainTaskList.clear()
                                this@HomeFragment.mMainTaskList.addAll(mainTaskList)
                            }
                        }

                        // Errors are not reported here, and the current list is still emitted
                        // below.
                        override fun onError(msg: String) {
                        }
                    })
                    Observable.just(mMainTaskList)
                }
                .compose(SchedulerUtils.ioToMain())
                .subscribeBy(
                        onNext = {
                            mAdapter?.notifyDataSetChanged()
                            view?.findViewById<RecyclerView>(R.id.rv_home_app)?.visibility = View.VISIBLE
                            updateEmptyView()
                        },
                        onError = {
                            updateEmptyView()
                        },
                        onComplete = {}
                ))
    }

    /**
     * 前往分类页面
     */
    private fun gotoClassifyPage() {
        val intent = Intent(activity, ClassifyActivity::class.java)
        // The type list and the title list are matched by index. CLASSIFY_POSITION 0 selects the
        // first pair.
        val classifyParentTypeList = arrayListOf("Application", "Game")
        intent.putExtra(ClassifyActivity.CLASSIFY_TYPE, classifyParentTypeList)
        intent.putExtra(ClassifyActivity.CLASSIFY_POSITION, 0)
        val classifyTitleList = arrayListOf(PageCode.getPageTitle("Application"), PageCode.getPageTitle("Game"))
        intent.putExtra(ClassifyActivity.CLASSIFY_TITLES, classifyTitleList)
        startActivity(intent)
    }

    /**
     * 初始化空页面
     */
    private fun initEmptyView() {
        view?.findViewById<View>(R.id.include_empty)?.setBackgroundColor(ContextCompat.getColor(getHostContext(), R.color.main_color_bg_f2))
        // Tapping the placeholder retries both loads. The app-list load still returns early if
        // hasNoMore is already set.
        view?.findViewById<View>(R.id.include_empty)?.setOnClickListener {
            loadMainTaskList()
            loadAppList()
        }
    }

    /**
     * 更新空页面
     */
    private fun updateEmptyView() {
        val appListCardView = view?.findViewById<CardView>(R.id.cv_home_app_list)
        val taskListRecyclerView = view?.findViewById<RecyclerView>(R.id.rv_home_app)
        // The placeholder appears only while both the app-list card and the task list are GONE.
        // Each load sets its own area to VISIBLE on its onNext, so one successful emission is
        // enough to hide the placeholder.
        if (appListCardView?.visibility == View.GONE && taskListRecyclerView?.visibility == View.GONE) {
            view?.findViewById<View>(R.id.include_empty)?.visibility = View.VISIBLE
            // Chooses the no-network message or the no-content message from the current
            // connectivity.
            if (!NetworkUtils.isConnected()) {
                view?.findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.iv_empty_img)?.setImageResource(R.drawable.icon_empty_no_net)
                view?.findViewById<TextView>(R.id.tv_empty_title)?.text = "没有网络连接"
                view?.findViewById<TextView>(R.id.tv_empty_content)?.text = "请连接网络后，点击页面刷新"
            } else {
                view?.findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.iv_empty_img)?.setImageResource(R.drawable.icon_empty_no_content)
                view?.findViewById<TextView>(R.id.tv_empty_title)?.text = "暂无内容"
                view?.findViewById<TextView>(R.id.tv_empty_content)?.text = "点击页面，获取内容"
            }
        } else {
            view?.findViewById<View>(R.id.include_empty)?.visibility = View.GONE
        }
    }

}
