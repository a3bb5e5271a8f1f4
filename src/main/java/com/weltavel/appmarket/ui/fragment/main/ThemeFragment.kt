/*
 * A fragment screen that, for one category code ("Game" by default, or "Application"), shows a
 * grid of fixed shortcut options, a list of recommendation packages and a paged list of apps.
 * initData fills the option list and builds three adapters over lists the fragment owns, initView
 * attaches them to their RecyclerViews, and initListener turns clicks into navigation. lazyLoad
 * starts two independent requests that parse JSON in a flatMap, fill the shared lists, then on the
 * main thread reveal their section and notify the adapter. After each result, updateEmptyState
 * shows the empty panel only while both sections are still hidden, and tapping that panel reruns
 * both loads.
 */
package com.weltavel.appmarket.ui.fragment.main

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.NetworkUtils
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.aihuanji.commonres.widgets.decoration.GridSpaceItemDecoration
import com.weltavel.aihuanji.commonres.widgets.decoration.LinearSpaceItemDecoration
import com.weltavel.appmarket.R
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppPackageListEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.bean.common.OptionEntity
import com.weltavel.appmarket.ui.adapter.ranking.HomeAppAdapter
import com.weltavel.appmarket.ui.adapter.ranking.HomeOptionAdapter
import com.weltavel.appmarket.ui.adapter.ranking.HomeTaskAdapter
import com.weltavel.appmarket.utils.DensityUtils
import com.weltavel.appmarket.utils.IntentNavigator
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.android.synthetic.main.fragment_theme.*

/**
 * Description: 主题展示
 */

class ThemeFragment : BaseFragment() {

    //CategoryCode 默认为“Game”；游戏Game；应用Application
    private var categoryCode = "Game"

    //主题分类操作项 Data
    private val optionList = ArrayList<OptionEntity>()

    //主题汇集类 appPackage Data
    private var mainTaskList = ArrayList<MainTaskEntity>()

    //应用程序列表Data
    private var appList = ArrayList<AppEntity>()

    // Built on first use, which is the first call to either load method.
    private val appModel: AppRequest by lazy { AppRequest() }

    private var firstLoad = true
    // Sent as the page size of the app-list request and compared with each returned page's length
    // to decide whether more pages remain.
    private var pageSize = 50
    // One-based page to request next; loadAppList advances it only after a full page, e.g. 50
    // items on page 1 makes the next call ask for page 2, while 30 items leaves it at 1.
    private var pageIndex = 1
    // Set by loadAppList: true after a page shorter than pageSize, false after a full one; an
    // empty page leaves it unchanged.
    private var appListBottom = false

    /**
     * 主题分类 操作项 Adapter
     */
    private var optionAdapter: HomeOptionAdapter? = null

    /**
     * 主题分类 主题推荐位 Adapter
     */
    private var mainTaskAdapter: HomeTaskAdapter? = null


    /**
     * 主题分类 下的 应用列表 adapter
     */
    private var appListAdapter: HomeAppAdapter? = null

    companion object {

        const val CATEGORY_CODE_KEY = "categoryCode"

        /**
         * The code goes into the arguments Bundle rather than a constructor parameter, so initData
         * can read it back when the system recreates the fragment.
         */
        fun newInstance(code: String): ThemeFragment {
            val args = Bundle().apply {
                putString(CATEGORY_CODE_KEY, code)
            }
            return ThemeFragment().apply {
                arguments = args
            }
        }

    }

    // The adapters are handed the same list objects the fragment later clears and refills, which
    // is why the load methods only need notifyDataSetChanged to refresh them.
    override fun initData() {
        arguments?.let {
            categoryCode = it.getString(CATEGORY_CODE_KEY)
        }

        // The order of the adds below is the grid order, and initListener maps each position to a
        // destination by that same order, so reordering here needs the matching change there; an
        // unknown code leaves the grid empty.
        when (categoryCode) {
            "Game" -> {
                optionList.apply {
                    add(OptionEntity("分类", R.drawable.icon_home_category))
                    add(OptionEntity("排行", R.drawable.icon_home_rank))
                    add(OptionEntity("必玩", R.drawable.icon_game_play))
                    add(OptionEntity("新游", R.drawable.icon_game_new))
                    add(OptionEntity("单机", R.drawable.icon_game_pc))
                    add(OptionEntity("网游", R.drawable.icon_game_online))
                    add(OptionEntity("休闲", R.drawable.icon_game_casual))
                    add(OptionEntity("动作", R.drawable.icon_game_action))
                }
            }

            "Application" -> {
                optionList.apply {
                    add(OptionEntity("精品", R.drawable.icon_app_vip))
                    add(OptionEntity("分类", R.drawable.icon_home_category))
                    add(OptionEntity("排行", R.drawable.icon_home_rank))
                    add(OptionEntity("必备", R.drawable.icon_home_base))
                }
            }
        }

        optionAdapter = HomeOptionAdapter(getHostContext(), optionList)

        mainTaskAdapter = HomeTaskAdapter(getHostContext(), mainTaskList)

        appListAdapter = HomeAppAdapter(getHostContext(), appList)
    }

    override fun initView() {

        setupEmptyView()

        // Four columns means the eight "Game" options fill two rows and the four "Application"
        // options fill one.
        rv_theme_option?.layoutManager = GridLayoutManager(activity, 4)
        rv_theme_option?.adapter = optionAdapter
        rv_theme_option?.addItemDecoration(
            GridSpaceItemDecoration(
                4,
                DensityUtils.dip2px(activity, 28f),
                DensityUtils.dip2px(activity, 15f),
                false
            )
        )

        et_titleBar_search?.isFocusable = false

        rv_theme_app_list?.layoutManager = LinearLayoutManager(activity)
        rv_theme_app_list?.addItemDecoration(
            LinearSpaceItemDecoration(
                DensityUtils.dip2px(activity, 10f),
                DensityUtils.dip2px(activity, 10f),
                DensityUtils.dip2px(activity, 10f)
            )
        )
        // This list shows the recommendation packages through mainTaskAdapter, while rv_theme_app
        // below shows the paged app list.
        rv_theme_app_list?.adapter = mainTaskAdapter

        rv_theme_app?.layoutManager = LinearLayoutManager(activity)
        rv_theme_app?.adapter = appListAdapter
    }

    // Option clicks are resolved first by category and then by position; a position with no branch
    // does nothing.
    override fun initListener() {
        //主题分类操作项事件
        optionAdapter?.setOnItemClickListener { adapter, view, position ->

            when (categoryCode) {
                "Game" -> {
                    // Positions 0 to 7 follow the "Game" adds in initData: 0 opens the category
                    // page, 1 the rank list, and 2 to 7 an app list for the code passed.
                    when (position) {
                        0 -> {//分类
                            IntentNavigator.gotoCategoryPage(getHostContext(), "Game")
                        }
                        1 -> {//排行
                            IntentNavigator.gotoRankList(getHostContext(), "GameRank")
                        }
                        2 -> {//必玩
                            IntentNavigator.gotoAppList(getHostContext(), "GamePlay")
                        }
                        3 -> {//新游
                            IntentNavigator.gotoAppList(getHostContext(), "GameNew")
                        }
                        4 -> {//单机
                            IntentNavigator.gotoAppList(getHostContext(), "GamePC")
                        }
                        5 -> {//网游
                            IntentNavigator.gotoAppList(getHostContext(), "GameOnline")
                        }
                        6 -> {//休闲
                            IntentNavigator.gotoAppList(getHostContext(), "GameCasual ")
                        }
                        7 -> {//动作
                            IntentNavigator.gotoAppList(getHostContext(), "GameAction")
                        }
                    }
                }
                "Application" -> {
                    // Positions 0 to 3 follow the "Application" adds in initData, in the same
                    // order.
                    when (position) {
                        0 -> {//精品
                            IntentNavigator.gotoAppList(getHostContext(), "ApplicationVip")
                        }
                        1 -> {//分类
                            IntentNavigator.gotoCategoryPage(getHostContext(), "Application")
                        }
                        2 -> {//排行
                            IntentNavigator.gotoRankList(getHostContext(), "ApplicationRank")
                        }
                        3 -> {//必备
                            IntentNavigator.gotoAppList(getHostContext(), "ApplicationBase")
                        }
                    }
                }
            }
        }

        //主题类应用聚合 点击事件
        mainTaskAdapter?.setOnItemClickListener { adapter, view, position ->
            if (position < mainTaskList.size) {
                // The size check above keeps the index inside mainTaskList before this lookup.
                val mainTaskItem = mainTaskList[position]
                val item = mainTaskItem.appPackageEntity

                // Each of the three handled types opens the package's app list by its ID and name;
                // TYPE_PACK_APP_LIST items and items with no package get no action here.
                when (mainTaskItem.itemType) {
                    MainTaskEntity.TYPE_PACK -> {
                        item?.let {
                            IntentNavigator.gotoAppList(getHostContext(), it.APPPackageID, it.APPPackageName)
                        }
                    }
                    MainTaskEntity.TYPE_PACK_IMG -> {
                        item?.let {
                            IntentNavigator.gotoAppList(getHostContext(), it.APPPackageID, it.APPPackageName)
                        }
                    }
                    MainTaskEntity.TYPE_PACK_IMG_LIST -> {
                        item?.let {
                            IntentNavigator.gotoAppList(getHostContext(), it.APPPackageID, it.APPPackageName)
                        }
                    }
                }
            }
        }

        //应用列表 点击事件
        appListAdapter?.setOnItemClickListener { adapter, view, position ->
            if (position in 0..(appList.size - 1)) {
                // The range check is equivalent to 0 <= position < appList.size; the whole entity
                // is passed along with its AppID.
                appList[position].let { app ->
                    DownloadHelper.gotoAppDetails(getHostContext(), app.AppID, null, app)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // The two loads run in parallel and can finish in either order; the loading indicator is shown
    // by loadAppPackages and dismissed only by loadAppList's callbacks.
    override fun lazyLoad() {

        loadAppPackages()
        loadAppList()
    }

    private fun loadAppPackages() {
        // Only loadAppList's handlers call dismissLoading, so this indicator stays up until the
        // app-list request finishes.
        showLoading()

        firstLoad = false

        // mainTasks starts empty and is filled only inside onSucceed, so the flatMap emits an
        // empty list whenever the response is not handled as a success.
        addDisposable(appModel.getAppPackageListByCode(categoryCode, 1, 0)
            .flatMap<ArrayList<MainTaskEntity>> { jsonResult ->
                val mainTasks = ArrayList<MainTaskEntity>()
                ResponseHandler.handleResponse(jsonResult, object : ResultCallback<String> {
                    override fun onSucceed(succeed: String?) {
                        val packages = GsonUtils.getPersons(succeed, AppPackageListEntity::class.java)
                        val tasks =
                            DownloadManager.impl.appPackagesConvertMainTaskList(packages)
                        tasks?.let {
                            for (task in it) {
                                val item = task.appPackageEntity
                                item?.let { appPackage ->
                                    // 按推荐位类型码设置条目类型
                                    when (appPackage.APPPackageTypeCode) {
                                        "TextTop" -> {
                                            task.itemType = MainTaskEntity.TYPE_PACK
                                        }
                                        "ImageBig" -> {
                                            task.itemType = MainTaskEntity.TYPE_PACK_IMG
                                        }
                                        "ImageTop" -> {
                                            task.itemType = MainTaskEntity.TYPE_PACK_IMG_LIST
                                        }
                                        "List" -> {
                                            task.itemType = MainTaskEntity.TYPE_PACK_APP_LIST
                                        }
                                    }
                                }
                            }

                            // The converted tasks are added only when the conversion returned a
                            // non-null list.
                            mainTasks.addAll(tasks)
                        }

                    }

                    override fun onError(error: String) {
                        errorMsg(error)
                    }
                })
                // The subscriber then shows the section even for an empty list, so any emission
                // here keeps the empty panel hidden; mainTaskList is replaced wholesale on every
                // call.
                return@flatMap Observable.just(mainTasks)
            }.compose(SchedulerUtils.ioToMain())
            .subscribeBy(onNext = {
                rv_theme_app_list?.visibility = View.VISIBLE
                mainTaskList.clear()
                mainTaskList.addAll(it)
                mainTaskAdapter?.notifyDataSetChanged()

                updateEmptyState()
            }, onError = {
                updateEmptyState()
            }, onComplete = { }))
    }

    private fun loadAppList() {

        // The two zeros and the trailing empty string are passed as they stand; the category code
        // selects which apps are listed.
        addDisposable(appModel.getAppListByCategoryCode(
            pageSize,
            pageIndex,
            0,
            0,
            categoryCode, ""
        )
            .flatMap<ArrayList<AppEntity>> { jsonResult ->
                ResponseHandler.handleResponse(jsonResult, object : ResultCallback<String> {
                    override fun onSucceed(succeed: String?) {
                        val apps = GsonUtils.getPersons(succeed, AppEntity::class.java)
                        DownloadManager.impl.appBindDownloadTask(apps)
                        // An empty page changes neither appList nor the paging fields, so the list
                        // keeps what it already had.
                        if (apps.size > 0) {
                            // Page 1 replaces the list and later pages append, e.g. a reload at
                            // page 1 drops the old entries before adding 50 new ones.
                            if (pageIndex == 1) {
                                appList.clear()
                                appList.addAll(apps)
                            } else {
                                appList.addAll(apps)
                            }

                            // Fewer than pageSize items means this was the last page: with
                            // pageSize 50, 50 items advance pageIndex, while 12 items set
                            // appListBottom and leave pageIndex as is.
                            if (apps.size < pageSize) {//底部
                                appListBottom = true
                            } else {
                                appListBottom = false
                                pageIndex++
                            }
                        }

                        // Returns only from onSucceed; the flatMap goes on to emit appList.
                        return
                    }

                    override fun onError(error: String) {
                        errorMsg(error)
                    }
                })

                // The emitted value is the shared appList itself, so the subscriber only needs to
                // notify the adapter and make its card visible.
                return@flatMap Observable.just(appList)
            }.compose(SchedulerUtils.ioToMain())
            .subscribeBy(onNext = {
                cv_theme_app?.visibility = View.VISIBLE
                appListAdapter?.notifyDataSetChanged()
                dismissLoading()

                updateEmptyState()
            }, onError = {
                ResponseHandler.handleError(it, object : ErrorCodeCallback {
                    // The error path also dismisses loading and refreshes the empty state, so a
                    // failed request can still lead to the retry panel.
                    override fun onError(code: Int, error: String) {
                        errorMsg(error)
                        dismissLoading()

                        updateEmptyState()
                    }
                })
            }, onComplete = { }))
    }

    private fun setupEmptyView() {
        // The empty panel gets the page background colour so it covers the area of the hidden
        // sections.
        include_empty?.setBackgroundColor(
            ContextCompat.getColor(
                getHostContext(),
                R.color.main_color_bg_f2
            )
        )
        // A tap reruns both loads with the current category and the paging state as it stands.
        include_empty?.setOnClickListener {
            loadAppPackages()
            loadAppList()
        }
    }

    private fun updateEmptyState() {
        // Only the subscribers' onNext handlers set these views to VISIBLE, so once either load
        // has emitted, its section stays visible and the panel stays hidden.
        val needShowEmptyView = cv_theme_app?.visibility == View.GONE
                && rv_theme_app_list?.visibility == View.GONE
        if (needShowEmptyView) {
            include_empty?.visibility = View.VISIBLE

            // With the panel shown, the network state picks the message: no connection gives the
            // no-network image and text, otherwise the no-content image and text, and each asks
            // the user to tap to reload.
            if (!NetworkUtils.isConnected()) {//无网络
                iv_empty_img?.visibility = View.VISIBLE
                iv_empty_img?.setImageResource(R.drawable.icon_empty_no_net)
                tv_empty_title?.text = "没有网络连接"
                tv_empty_content?.text = "请连接网络后，点击页面刷新"

            } else {//无数据
                iv_empty_img?.visibility = View.VISIBLE
                iv_empty_img
                    ?.setImageResource(R.drawable.icon_empty_no_content)
                tv_empty_title?.text ="暂无内容"
                tv_empty_content?.text = "点击页面，获取内容"
            }

        } else {
            // Hiding the panel leaves its image and text as they were; they are set again the next
            // time it is shown.
            include_empty?.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_theme

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
