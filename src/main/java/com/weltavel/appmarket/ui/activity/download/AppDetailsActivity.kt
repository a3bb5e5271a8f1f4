/*
 * Shows one app's details screen: a header, a description, screenshots, lists of related apps, and
 * a download button that tracks the app's download task. Starting data comes from intent extras
 * (an id, an AppEntity or a MainTaskEntity), and each one fills in the others, so the header and
 * button can be drawn before the network answers. loadData then fetches the full details and the
 * related lists and binds the screen again. The mainTask field is the shared state: the button
 * click, both RxBus listeners and bindDownloadState all read it or change its task entity.
 * initData must run before initView, because initView attaches the image adapter that initData
 * creates.
 */
package com.weltavel.appmarket.ui.activity.download

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cc.shinichi.library.ImagePreview
import cc.shinichi.library.bean.ImageInfo

import com.blankj.utilcode.util.NetworkUtils
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.aihuanji.commonres.widgets.decoration.SpacesItemDecoration
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppDetailsEntity
import com.weltavel.appmarket.bean.AppDetailsInfoEntity
import com.weltavel.appmarket.bean.AppDetailsLikeEntity
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.ui.activity.AppSearchActivity
import com.weltavel.appmarket.ui.adapter.details.AppDetailsImageAdapter
import com.weltavel.appmarket.ui.adapter.details.AppDetailsRecommendAdapter
import com.weltavel.appmarket.utils.DensityUtils
import com.weltavel.appmarket.utils.ErrorMessages
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton
import com.weltavel.appmarket.widgets.textview.foldtextview.SpannableFoldTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class AppDetailsActivity : BaseActivity() {

    /**
     * Created on first use, so a request object exists only once a load starts.
     */
    private val appRequest by lazy { AppRequest() }

    /**
     * Replaced by the server's copy when loadAppDetail succeeds; its AppKey is the package name
     * used to filter RxBus events.
     */
    private var appEntity: AppEntity? = null
    /**
     * Stays null until loadAppDetail succeeds, and until then bindMainTask leaves the description
     * and screenshots untouched.
     */
    private var appDetailsInfo: AppDetailsInfoEntity? = null
    /**
     * Pairs the app with its download task. Reads of mainTask?.downloadTaskEntity happen at click
     * or event time, so replacing this field redirects every later action.
     */
    private var mainTask: MainTaskEntity? = null

    private var imageAdapter: AppDetailsImageAdapter? = null
    private var recommendAdapter: AppDetailsRecommendAdapter? = null

    /**
     * -1 means no id is known yet. If no source supplies an id, the detail and related requests
     * are sent with -1.
     */
    private var appId: Int = -1
    /**
     * The image adapter holds this same list instance, so the list is refilled in place, never
     * reassigned.
     */
    private var imageUrls: ArrayList<String> = arrayListOf()
    /**
     * Kept index-aligned with imageUrls, so a clicked thumbnail position selects the same image in
     * the preview.
     */
    private var imageInfoList: ArrayList<ImageInfo> = arrayListOf()

    private var recommendList: ArrayList<AppEntity> = arrayListOf()

    /**
     * Fills whichever of id, app and task the extras lack from the others: task from the app, then
     * app from the task, then id from the app. For example, if the extras hold only OBJ, the task
     * is derived from it and appId becomes its AppID.
     */
    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey(ID)) {
                appId = bundle.getInt(ID)
            }
            if (bundle.containsKey(OBJ_MAIN)) {
                mainTask = bundle.getParcelable(OBJ_MAIN)
            }
            if (bundle.containsKey(OBJ)) {
                appEntity = bundle.getParcelable(OBJ)
            }
        }
        if (mainTask == null) {
            mainTask = DownloadManager.impl.appConvertMainTask(appEntity)
        }
        if (appEntity == null) {
            appEntity = mainTask?.appEntity
        }
        if (appId == -1) {
            appId = appEntity?.AppID ?: -1
        }
        // Adapters must exist before initView attaches them and initListener registers clicks on
        // them.
        imageAdapter = AppDetailsImageAdapter(this, imageUrls)
        recommendAdapter = AppDetailsRecommendAdapter(this, recommendList)
    }

    /**
     * Sets the light status bar style, a back arrow that closes the screen, the title text ("App
     * details"), and a search icon that opens AppSearchActivity. The follow and more icons stay
     * hidden.
     */
    private fun initTitleBar() {
        StatusBarUtils.StatusBarLightMode(this)
        findViewById<ImageView>(R.id.iv_titleBar_left)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_titleBar_title)?.text = "应用详情"
        findViewById<LinearLayout>(R.id.ll_titleBar_right_option)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_titleBar_right_option_search)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_titleBar_right_option_follow)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_titleBar_right_option_more)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_titleBar_right_option_search)?.setOnClickListener {
            startActivity(Intent(this, AppSearchActivity::class.java))
        }
    }

    /**
     * Screenshots scroll horizontally. The decoration spacing is given in dp and converted to
     * pixels for this screen's density.
     */
    override fun initView() {
        initTitleBar()
        initEmptyView()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_list_img)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_list_img)?.adapter = imageAdapter
        findViewById<RecyclerView>(R.id.rv_list_img)?.addItemDecoration(SpacesItemDecoration(DensityUtils.dip2px(this, 20f), DensityUtils.dip2px(this, 19f), DensityUtils.dip2px(this, 19f)))
        // Turning focus off keeps the horizontal list from taking focus inside the page.
        findViewById<RecyclerView>(R.id.rv_list_img)?.isFocusable = false
    }

    override fun initListener() {
        //图片列表
        imageAdapter?.setOnItemClickListener { _, _, position ->
            if (position < imageInfoList.size) {
                // Opens a full-screen preview starting at the tapped image and passes the whole
                // list so the user can swipe between images. The bounds check above skips taps
                // while imageInfoList is shorter than the adapter's list.
                ImagePreview.getInstance()
                        .setContext(this)
                        .setIndex(position)
                        .setImageInfoList(imageInfoList)
                        .setShowDownButton(true)
                        .setLoadStrategy(ImagePreview.LoadStrategy.NetworkAuto)
                        .setFolderName("BigImageViewDownload")
                        .setScaleLevel(1, 3, 5)
                        .setZoomTransitionDuration(300)
                        .start()
            }
        }
        //推荐列表
        recommendAdapter?.setOnItemClickListener { _, _, position ->
            if (position < recommendList.size) {
                // Opens another instance of this activity for the tapped app. Both the id and the
                // entity are passed, so the new screen can draw its header before its own request
                // returns.
                val item = recommendList[position]
                val intent = Intent(this, AppDetailsActivity::class.java)
                intent.putExtra(ID, item.AppID)
                intent.putExtra(OBJ, item)
                startActivity(intent)
            }
        }
        //下载按钮
        findViewById<DownloadProgressButton>(R.id.btn_submit)?.setOnClickListener {
            // Does nothing until mainTask has a task entity. DownloadManager decides what the
            // click does for the task's current state.
            mainTask?.downloadTaskEntity?.let { task -> onTaskClick(task) }
        }
        //任务监听
        addDisposable(RxBus.getBus().toObservable(DownloadTaskEntity::class.java).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onNext = { response ->
                    try {
                        // Download progress events arrive for every package; only those whose
                        // packName matches this app's AppKey update the button. Exceptions are
                        // swallowed so a bad event does not end the subscription.
                        if (appEntity?.AppKey == response.packName) {
                            bindDownloadState(response)
                        }
                    } catch (e: Exception) {
                    }
                },
                onError = {
                },
                onComplete = {

                }
        ))
        //安装监听
        addDisposable(RxBus.getBus().toObservable(AppInfoEntity::class.java).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onNext = { response ->
                    try {
                        // Only events of type 1 or 3 (installed or updated) for this package
                        // change the button. The shared task entity is changed in place to code
                        // 19, so later clicks and binds see it too.
                        if (appEntity?.AppKey == response.pkgName && (response.type == AppInfoEntity.TYPE_ADDED || response.type == AppInfoEntity.TYPE_REPLACED)) {
                            val taskEntity = mainTask?.downloadTaskEntity
                            if (taskEntity != null) {
                                taskEntity.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                bindDownloadState(taskEntity)
                            }
                        }
                    } catch (e: Exception) {
                    }
                },
                onError = {
                },
                onComplete = {

                }
        ))
    }

    /**
     * Draws the cached task first, for the header and button, then starts both requests. The empty
     * view's click calls this again to retry.
     */
    override fun loadData() {
        bindMainTask(mainTask)
        loadAppDetail()
        loadRelevantList()
    }

    /**
     * On success the server's data replaces appEntity, appDetailsInfo and mainTask, and
     * bindMainTask runs again, now with appDetailsInfo set, so the description and screenshots
     * appear. If parsing yields null, the page keeps its earlier content and only the loading
     * indicator is closed.
     */
    private fun loadAppDetail() {
        showLoading()
        addDisposable(appRequest.getAppDetail(appId).subscribeBy(
                onNext = { response ->
                    ResponseHandler.handleResponse(response, object : ResultCallback<String?> {
                        override fun onSucceed(result: String?) {
                            val mainApp = GsonUtils.getPerson(result, AppDetailsEntity::class.java)
                            if (mainApp != null) {
                                showEmptyView(false)
                                // A fresh main task is built from the server's entity, so the
                                // button and the listeners now use this task and not the one from
                                // the extras.
                                appEntity = mainApp.APP
                                appDetailsInfo = mainApp.AppInfo
                                mainTask = DownloadManager.impl.appConvertMainTask(appEntity)
                                bindMainTask(mainTask)
                            }
                            dismissLoading()
                        }

                        // Server-reported failures show the empty view and a readable message
                        // mapped from the raw text.
                        override fun onError(msg: String) {
                            showEmptyView(true)
                            val message = ErrorMessages.getErrorMessage(msg)
                            errorMsg(message)
                        }
                    })
                },
                onError = {
                    ResponseHandler.handleError(it, object : ErrorCodeCallback {
                        // Transport or parsing failures reach this callback instead, with a code
                        // and a message.
                        override fun onError(code: Int, message: String) {
                            showEmptyView(true)
                            errorMsg(message)
                        }
                    })
                },
                onComplete = {
                }
        ))
    }

    @SuppressLint("SetTextI18n")
    private fun bindMainTask(mainTaskEntity: MainTaskEntity?) {
        if (mainTaskEntity != null) {
            val appEntity = mainTaskEntity.appEntity
            if (appEntity != null) {
                ImageLoader.showGlideImageDefaultRoundedCorners(this, appEntity.AppICO, findViewById(R.id.iv_icon), 10)
                findViewById<TextView>(R.id.tv_appName)?.text = appEntity.AppTitle
                findViewById<TextView>(R.id.tv_appSize)?.text = FileSizeFormatter.formatFileSize(appEntity.Size.toLong())
                // The count is formatted by AppInstallHelper and followed by the word for
                // "downloads".
                findViewById<TextView>(R.id.tv_downloadCount)?.text = "${AppInstallHelper.formatDownloadCount(appEntity.DownLoadCount)}次下载"
                findViewById<TextView>(R.id.tv_appVersion)?.text = "版本：${appEntity.Version}"
                findViewById<TextView>(R.id.tv_appDate)?.text = "日期：${appEntity.LastUpdateDate}"
            }
            val taskEntity = mainTaskEntity.downloadTaskEntity
            if (taskEntity != null) {
                bindDownloadState(taskEntity)
            }
        }
        if (appDetailsInfo != null) {
            // The description is treated as HTML, so tags in AppDiscription are rendered as text
            // styling.
            findViewById<SpannableFoldTextView>(R.id.ftv_introduce)?.text = Html.fromHtml(appDetailsInfo!!.AppDiscription)
            val imgStr = appDetailsInfo!!.AppImages
            if (!TextUtils.isEmpty(imgStr)) {
                // AppImages is a "|"-separated list of URLs; for example "a.jpg|b.jpg" gives two
                // screenshots.
                val imgArray = imgStr.split("|")
                // Both lists are cleared first, so binding again replaces the screenshots and does
                // not add to them.
                this.imageUrls.clear()
                this.imageUrls.addAll(imgArray)
                this.imageInfoList.clear()
                for (url in imgArray) {
                    val imageInfo = ImageInfo()
                    imageInfo.setOriginUrl(url)
                    imageInfo.setThumbnailUrl(url)
                    this.imageInfoList.add(imageInfo)
                }
                this.imageAdapter?.notifyDataSetChanged()
            }
        }
        // The bottom action bar is shown even when the task is null.
        findViewById<RelativeLayout>(R.id.rl_bottom_option)?.visibility = View.VISIBLE
    }

    /**
     * Maps the task's downloadType to the button's label, progress and style state. The labels
     * read download, ready, continue, open, retry and install.
     */
    private fun bindDownloadState(downloadTaskEntity: DownloadTaskEntity?) {
        if (downloadTaskEntity != null) {
            // Percentage as a float: 250 of 1000 bytes gives 25.0. This is float division, so a
            // zero total does not throw.
            val progress: Float = downloadTaskEntity.downloadSoFarBytes * 100.0f / downloadTaskEntity.downloadTotalBytes
            when (downloadTaskEntity.downloadType) {
                DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> {
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setCurrentText("下载")
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setProgress(100.0f)
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setState(0)
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> {
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setProgressText("", progress)
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setProgress(progress)
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setState(1)
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_PENDING -> {
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setCurrentText("就绪")
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setProgress(progress)
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setState(2)
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> {
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setCurrentText("继续")
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setProgress(progress)
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setState(2)
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setCurrentText("打开")
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setProgress(0.0f)
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setState(1)
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_ERROR, DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> {
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setCurrentText("重试")
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setProgress(100.0f)
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setState(0)
                }
                DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> {
                    // Stores the completed task on mainTask, so the next button click passes this
                    // entity to DownloadManager.
                    mainTask?.downloadTaskEntity = downloadTaskEntity
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setCurrentText("安装")
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setProgress(100.0f)
                    findViewById<DownloadProgressButton>(R.id.btn_submit)?.setState(3)
                }
            }
        }
    }

    /**
     * All start, pause, resume, install and open choices are left to DownloadManager.
     */
    private fun onTaskClick(downloadTaskEntity: DownloadTaskEntity) {
        DownloadManager.impl.clickTaskOption(downloadTaskEntity)
    }

    /**
     * Fills two optional sections, related apps and apps others downloaded. A section is shown
     * only for a non-empty list; when a list is null, that section's visibility is left as it was.
     * Failures are ignored, so the sections simply stay as they were.
     */
    private fun loadRelevantList() {
        addDisposable(appRequest.getRelevantAppList(10, 1, appId).subscribeBy(
                onNext = { response ->
                    ResponseHandler.handleResponse(response, object : ResultCallback<String?> {
                        override fun onSucceed(result: String?) {
                            val mainApp = GsonUtils.getPerson(result, AppDetailsLikeEntity::class.java)
                            if (mainApp != null) {
                                val relevantList = mainApp.RelevantList
                                if (relevantList != null) {
                                    if (!relevantList.isNullOrEmpty()) {
                                        setRelevantVisible(true)
                                        // Download tasks are attached before the adapter is bound,
                                        // so each row can show its download state.
                                        DownloadManager.impl.appBindDownloadTask(relevantList)
                                        DownloadHelper.bindAppListAdapter(this@AppDetailsActivity, relevantList, findViewById(R.id.rv_list_recommend), true)
                                    } else {
                                        setRelevantVisible(false)
                                    }
                                }
                                val othersDownloadList = mainApp.OthersDownloadList
                                if (othersDownloadList != null) {
                                    if (!othersDownloadList.isNullOrEmpty()) {
                                        findViewById<LinearLayout>(R.id.ll_download)?.visibility = View.VISIBLE
                                        DownloadManager.impl.appBindDownloadTask(othersDownloadList)
                                        DownloadHelper.bindAppListAdapter(this@AppDetailsActivity, othersDownloadList, findViewById(R.id.rv_list_download), true)
                                    } else {
                                        findViewById<LinearLayout>(R.id.ll_download)?.visibility = View.GONE
                                    }
                                }
                            }
                        }

                        override fun onError(msg: String) {

                        }
                    })
                },
                onError = {
                    ResponseHandler.handleError(it, object : ErrorCodeCallback {
                        override fun onError(code: Int, message: String) {
                        }
                    })
                },
                onComplete = {
                }
        ))
    }

    /**
     * Uses the non-null findViewById form inside try, so a missing view is ignored and no crash
     * follows.
     */
    private fun setRelevantVisible(visible: Boolean) {
        try {
            if (visible) {
                findViewById<LinearLayout>(R.id.ll_relevant).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_relevant).visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hidden at start. Tapping it retries both requests.
     */
    private fun initEmptyView() {
        findViewById<View>(R.id.include_empty)?.visibility = View.GONE
        findViewById<View>(R.id.include_empty)?.setOnClickListener {
            loadData()
        }
    }

    /**
     * Picks between the no-network and no-content messages by checking connectivity when the view
     * is shown.
     */
    private fun showEmptyView(show: Boolean) {
        if (show) {
            findViewById<View>(R.id.include_empty)?.visibility = View.VISIBLE
            if (!NetworkUtils.isConnected()) {
                findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_empty_img)?.setImageResource(R.drawable.icon_empty_no_net)
                findViewById<TextView>(R.id.tv_empty_title)?.text = "没有网络连接"
                findViewById<TextView>(R.id.tv_empty_content)?.text = "请连接网络后，点击页面刷新"
            } else {
                findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_empty_img)?.setImageResource(R.drawable.icon_empty_no_content)
                findViewById<TextView>(R.id.tv_empty_title)?.text = "暂无内容"
                findViewById<TextView>(R.id.tv_empty_content)?.text = "点击页面，获取内容"
            }
        } else {
            findViewById<View>(R.id.include_empty)?.visibility = View.GONE
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_app_details
    }

    /**
     * Intent extra keys: OBJ carries an AppEntity, OBJ_MAIN a MainTaskEntity, and ID the app id as
     * an Int.
     */
    companion object {
        const val OBJ = "obj"
        const val OBJ_MAIN = "obj_main"
        const val ID = "id"
    }

}
