/*
 * Runs the market home screen: a rotating advert banner, one list of app packages and recommended
 * apps, and a badge on the download entrance. Loading starts in lazyLoad, which asks for runtime
 * permissions and then runs loadAllData; its two requests fill mMainTaskList, with packages at the
 * front and apps at the back. RxBus subscriptions registered in initListener and loadBanner keep
 * list rows, the badge and the banner in step with download, install and advert events. The
 * adapter is built in initData, and initView and initListener only reach it through mAdapter, so
 * they get a null adapter and no item handlers if they run first.
 */
package com.weltavel.appmarket.ui.fragment.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.weltavel.device.http.HttpHelper
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.aihuanji.commonres.widgets.banner.Banner
import com.weltavel.aihuanji.commonres.widgets.banner.listener.OnBannerListener
import com.weltavel.aihuanji.commonres.widgets.banner.loader.BannerImageLoader
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.AppPackageEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.bean.RxBusEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.ui.activity.InfoActivity
import com.weltavel.appmarket.ui.activity.TaskCenterActivity
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.ui.adapter.MainTaskAdapter
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.AppPreferences
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.ErrorMessages
import com.weltavel.appmarket.utils.WanKaInfoHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.textview.MaterialBadgeTextView
import com.yanzhenjie.permission.AndPermission

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MainFragment : BaseFragment() {

    /**
     * Time of the tap that opened the current five-tap window on the title; stays 0 until the
     * first tap.
     */
    private var lastClickTime: Long = 0

    /**
     * Number of title taps counted since lastClickTime; reset to 1 by any tap that falls outside
     * the window.
     */
    private var clickCount: Int = 0

    /**
     * Null until initData runs; every later use goes through a safe call, so anything that runs
     * earlier is skipped without error.
     */
    private var mAdapter: MainTaskAdapter? = null

    /**
     * Rows handed to the adapter in initData; the code here mutates this list and then calls
     * notifyDataSetChanged so the RecyclerView redraws.
     */
    private var mMainTaskList = arrayListOf<MainTaskEntity>()

    /**
     * Created on the first request, which is made from loadAllData after the permission step.
     */
    private val mAppModel by lazy { AppRequest() }

    override fun initData() {
        // Needs the list instance that later loads add to, so mMainTaskList must not be reassigned
        // after this point.
        mAdapter = MainTaskAdapter(getHostContext(), mMainTaskList)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initView() {

        view?.findViewById<View>(R.id.v_titleBar_line)?.visibility = View.VISIBLE
        view?.findViewById<RelativeLayout>(R.id.rl_downloadEntrance)?.visibility = View.VISIBLE

        // Sets the badge from DownloadManager's task count when the view is built; the
        // DownloadTaskEntity subscription refreshes it afterwards.
        refreshTaskBadge()

        view?.findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(getHostContext())
        view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter

        loadBanner()
    }

    override fun initListener() {
        // Five quick taps on the title open the info page
        view?.findViewById<TextView>(R.id.tv_titleBar_title)?.setOnClickListener {
            // lastClickTime is set only on a slow tap, so every later tap is timed against that
            // tap. The first tap starts the window with clickCount at 1, and the fifth tap within
            // 1000 ms of it reaches 5 and opens InfoActivity. Each further tap in the same window
            // opens it again.
            if (System.currentTimeMillis() - this.lastClickTime < 1000) {
                this.clickCount++

                if (this.clickCount >= 5) {

                    startActivity(Intent(getHostContext(), InfoActivity::class.java))
                }

            } else {

                this.clickCount = 1

                this.lastClickTime = System.currentTimeMillis()
            }
        }

        view?.findViewById<RelativeLayout>(R.id.rl_downloadEntrance)?.setOnClickListener {
            startActivity(Intent(getHostContext(), TaskCenterActivity::class.java))
        }

        // Only app rows react to a tap. Package rows and other types are ignored, and the size
        // check drops clicks on positions past the end of the list.
        mAdapter?.setOnItemClickListener { adapter, view, position ->

            if (position < this.mMainTaskList.size) {

                val item = this.mMainTaskList[position]

                if (item.itemType == MainTaskEntity.TYPE_APP) {

                    val intent = Intent(getHostContext(), AppDetailsActivity::class.java)

                    // Passes the row's AppID under "id" and the whole row under "obj_main"; if
                    // appEntity is null the "id" extra is null.
                    intent.putExtra("id", item.appEntity?.AppID)

                    intent.putExtra("obj_main", item)

                    startActivity(intent)
                }
            }
        }

        // Only the submit button inside a row is handled. App rows forward their download task,
        // and rows with no task do nothing. Package rows hand the whole row to mainTaskOption.
        // Rows of any other type are ignored.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->

            if (view.id == R.id.btn_submit) {

                if (position < this.mMainTaskList.size) {

                    val item = this.mMainTaskList[position]

                    when (item.itemType) {
                        MainTaskEntity.TYPE_APP -> {
                            item.downloadTaskEntity?.let {
                                DownloadManager.impl.clickTaskOption(it)
                            }
                        }

                        MainTaskEntity.TYPE_PACK ->
                            DownloadManager.impl.mainTaskOption(item)
                    }
                }
            }
        }

        // Every DownloadTaskEntity event refreshes the badge. Only events whose type is
        // DOWNLOAD_TYPE_DEFAULT also clear view data, and they do it for every row whose task has
        // the same appID, not just the first match.
        addDisposable(RxBus.getBus().toObservable(DownloadTaskEntity::class.java).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            this.refreshTaskBadge()

            if (it != null && it.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT) {

                for (mainTask in this.mMainTaskList) {

                    val downloadTaskEntity = mainTask.downloadTaskEntity

                    if (downloadTaskEntity != null) {

                        if (it.appID == downloadTaskEntity.appID) {

                            DownloadManager.impl.deleteTaskViewData(downloadTaskEntity)
                        }
                    }
                }

                // One full redraw after the loop covers however many rows were changed.
                this.mAdapter?.notifyDataSetChanged()
            }
        }, onComplete = {}, onError = {}))

        // Install events are matched on package name. Only the first matching row is updated
        // before the break, and any exception in the loop is dropped. Added and replaced map to
        // DOWNLOAD_TYPE_INSTALLED and removed maps to DOWNLOAD_TYPE_DEFAULT. Any other type still
        // triggers a redraw without changing the row.
        addDisposable(RxBus.getBus().toObservable(AppInfoEntity::class.java).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {

            try {

                for (main in this.mMainTaskList) {

                    val downloadTaskEntity = main.downloadTaskEntity

                    if (downloadTaskEntity != null && downloadTaskEntity.packName == it.pkgName) {

                        when (it.type) {
                            AppInfoEntity.TYPE_ADDED -> downloadTaskEntity.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                            AppInfoEntity.TYPE_REMOVED -> downloadTaskEntity.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
                            AppInfoEntity.TYPE_REPLACED -> downloadTaskEntity.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                        }

                        this.mAdapter?.notifyDataSetChanged()

                        break
                    }
                }

            } catch (e: Exception) {
            }
        }, onComplete = {

        }, onError = {

        }))

        view?.findViewById<TextView>(R.id.btn_empty_submit)?.setOnClickListener {
            // The retry button on the empty view repeats the whole permission-then-load sequence.
            this.lazyLoad()
        }
    }

    override fun lazyLoad() {

        requestRequiredPermissions()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /*-- private methods start --*/

    private fun loadPlaceholder() {
    }

    // 加载轮播条
    private fun loadBanner(){

        // Any RxBusEntity on the bus, or an error from the bus, makes the banner rebuild from
        // AdvertManager's current data. This subscription is made before loadMainBannerData is
        // called.
        addDisposable(RxBus.getBus().toObservable(RxBusEntity::class.java).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            this.showBanner()
        }, onError = {
            this.showBanner()
        }))

        view?.findViewById<Banner>(R.id.banner)?.setImageLoader(object : BannerImageLoader() {
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {

                imageView?.let {

                    it.scaleType = ImageView.ScaleType.FIT_XY

                    // The cast assumes showBanner only ever hands the banner String paths.
                    ImageLoader.showGlideLongImageDefault(getHostContext(), path as String, it)
                }
            }
        })

        // Each page stays on screen for 5000 ms.
        view?.findViewById<Banner>(R.id.banner)?.setDelayTime(5000)

        // Draws whatever AdvertManager already holds before the fresh load below is started.
        this.showBanner()

        AdvertManager.helper.loadMainBannerData()
    }

    /**
     * Rebuilds the images, click handler and playback from getMainBanner each time it is called,
     * so repeated events replace the earlier state instead of adding to it.
     */
    private fun showBanner(){
        val mainBanner = AdvertManager.helper.getMainBanner()

        val bannerImages = arrayListOf<String>()
        for (entity in mainBanner) {
            bannerImages.add(entity.ScriptContent)
        }

        // Keeps the image list non-empty so the banner always has one page. The click handler
        // checks the index against mainBanner, so with no adverts (size 0) a tap on page 0 fails
        // the index check and does nothing.
        if (bannerImages.isEmpty()) {
            bannerImages.add("")
        }

        view?.findViewById<Banner>(R.id.banner)?.setImages(bannerImages)
        view?.findViewById<Banner>(R.id.banner)?.setOnBannerListener(OnBannerListener {
            try {
                if (it < mainBanner.size) {
                    val bannerItem = mainBanner[it]

                    if (bannerItem != null) {
                        // Only entries whose AdvertType equals 4 open a page; taps on any other
                        // entry are ignored.
                        if (bannerItem.AdvertType == 4) {

                            val intent = Intent(getHostContext(), AppDetailsActivity::class.java)

                            try {

                                // If TargetUrl does not parse as an Int, the exception is dropped
                                // and the details page still opens with no "id" extra.
                                intent.putExtra("id", bannerItem.TargetUrl.toInt())

                            } catch (e: Exception) {
                            }

                            startActivity(intent)
                        }
                    }
                }
            } catch (e: Exception) {

            }
        })

        view?.findViewById<Banner>(R.id.banner)?.start()
    }

    // 推荐应用
    private fun loadRecommendApps() {

        // Each success appends the recommended rows to the end of the list. The apps are also
        // registered with AdvertManager before they are converted into rows.
        addDisposable(this.mAppModel.getAppList().compose(SchedulerUtils.ioToMain()).subscribeBy(onNext = {
            ResponseHandler.helper.handleResponse(it, object : ResultCallback<String> {
                override fun onSucceed(succeed: String?) {

                    GsonUtils.getPersons(succeed, AppEntity::class.java)?.let { apps ->

                        AdvertManager.helper.addRecommendAppList(apps)

                        DownloadManager.impl.appListConvertMainTaskList(apps)?.let { mainTasks ->

                            this@MainFragment.mMainTaskList.addAll(mainTasks)

                            this@MainFragment.mAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onError(error: String) {

                    errorMsg(error)
                }
            })
        }, onComplete = {

        }, onError = {
            ResponseHandler.helper.handleError(it, object : ErrorCodeCallback {
                override fun onError(code: Int, error: String) {
                    errorMsg(error)
                }
            })
        }))
    }

    // 加载软件包列表
    private fun loadAppPackages() {

        showLoading()

        // Package rows go to index 0, so they sit above the recommended apps whichever response
        // comes back first. For example, if 3 apps arrive first and then 2 packages, the list ends
        // up as the 2 packages followed by the 3 apps.
        addDisposable(this.mAppModel.getAppPackageList().subscribeBy(onNext = {

            ResponseHandler.helper.handleResponse(it, object : ResultCallback<String> {
                override fun onSucceed(succeed: String?) {

                    dismissLoading()

                    GsonUtils.getPersons(succeed, AppPackageEntity::class.java)?.let { packages ->

                        DownloadManager.impl.appPackageListConvertMainTaskList(packages)?.let { mainTasks ->

                            this@MainFragment.mMainTaskList.addAll(0, mainTasks)

                            this@MainFragment.mAdapter?.notifyDataSetChanged()
                        }
                    }

                    // Only this response decides whether the list or the empty view is shown; a
                    // non-empty list from the app request alone also counts.
                    this@MainFragment.showContent(this@MainFragment.mMainTaskList.size > 0)
                }

                override fun onError(error: String) {

                    dismissLoading()

                    this@MainFragment.showContent(false)

                    // Server-side errors are translated through ErrorMessages. Transport
                    // errors below are shown as received.
                    toastLong(ErrorMessages.getErrorMessage(error))
                }
            })

        }, onComplete = {

        }, onError = {
            ResponseHandler.helper.handleError(it, object : ErrorCodeCallback {
                // Transport failures close the loading view and switch to the empty view, the same
                // way a server error does.
                override fun onError(code: Int, error: String) {

                    dismissLoading()

                    this@MainFragment.showContent(false)

                    toastLong(error)
                }
            })
        }))
    }

    // 打开应用详情
    private fun startAppDetails(bundle: Bundle) {

        val intent = Intent(getHostContext(), AppDetailsActivity::class.java)

        intent.putExtras(bundle)

        startActivity(intent)
    }

    // 绑定下载状态
    private fun bindDownloadStates() {

        val tasks = DownloadManager.impl.getTaskList()

        for (main in this.mMainTaskList) {

            val appEntity = main.appEntity

            appEntity?.let {

                val packageName = it.AppKey

                val isInstalled = AppInstallHelper.isApplicationAvilible(getHostContext(), packageName)

                val downloadTaskEntity = main.downloadTaskEntity

                if (downloadTaskEntity != null && isInstalled) {

                    downloadTaskEntity.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                }

                for (task in tasks) {

                    if (task.appID == it.AppID) {

                        main.downloadTaskEntity = task
                    }
                }
            }
        }
    }

    // 刷新任务图标
    private fun refreshTaskBadge() {

        // Uses false as the second argument on every refresh.
        this.view?.findViewById<MaterialBadgeTextView>(R.id.mbtv_badge)?.setBadgeCount(DownloadManager.impl.getTaskCount(), false)
    }

    /**
     * Shows exactly one of the scroll content and the empty view at a time.
     */
    private fun showContent(show: Boolean) {

        if(show){

            view?.findViewById<NestedScrollView>(R.id.nsv_main)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.include_empty)?.visibility = View.GONE

        }else{

            view?.findViewById<NestedScrollView>(R.id.nsv_main)?.visibility = View.GONE
            view?.findViewById<View>(R.id.include_empty)?.visibility = View.VISIBLE
        }
    }

    // 运行时权限处理 //

    private fun loadAllData(){

        // Runs uploadImei and uploadDeviceInfo before the two list requests. Neither of them
        // blocks the requests, and uploadImei drops its own exceptions.
        uploadImei()

        loadPlaceholder()

        uploadDeviceInfo()

        loadAppPackages()

        loadRecommendApps()
    }

    private fun requestRequiredPermissions() {

        // If all four permissions are granted, the data loads at once. On any denial, loading
        // still goes ahead once READ_PHONE_STATE is available, and the denial branch drops its own
        // exceptions.
        AndPermission.with(this).runtime()
                .permission(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .onGranted {

                    loadAllData()
                }
                .onDenied {

                    try {
                        checkPhoneStatePermission()
                    } catch (e: Exception) {
                    }
                }
                .start()
    }

    private fun checkPhoneStatePermission() {

        // Without READ_PHONE_STATE, asks for it with request code 125 and returns.
        // onRequestPermissionsResult then finishes the load, so the data is never loaded twice
        // from here.
        if (ContextCompat.checkSelfPermission(getHostContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 125)

            return
        }

        loadAllData()
    }

    private fun uploadDeviceInfo(){

        // Gathers device data through WanKaInfoHelper, turns it into JSON and stores it with
        // AppPreferences.
        val info = WanKaInfoHelper.wankaInfo(getHostContext())

        val infoValue = GsonUtils.objectToJson(info)

        AppPreferences.saveDeviceInfo(infoValue)
    }


    private fun uploadImei(){

        try {

            HttpHelper.uploadImei(getHostContext(), arrayOf())

        } catch (e: Exception) {
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            // Shows a long toast when READ_PHONE_STATE is refused or the result array is empty,
            // and also when reading the result throws. The data loads in every case.
            125 -> {
                try {
                    if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(activity, "获取IMEI失败, 请查看手机识别码是否开启", Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {

                    Toast.makeText(activity, "获取IMEI失败, 请查看手机识别码是否开启", Toast.LENGTH_LONG).show()
                }

                loadAllData()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /*-- private methods end --*/

    companion object {

        /**
         * Attaches an empty Bundle as the arguments; nothing in this class reads from it.
         */
        fun newInstance(): MainFragment {

            val fragment = MainFragment()

            val bundle = Bundle()

            fragment.arguments = bundle

            return fragment
        }
    }
}
