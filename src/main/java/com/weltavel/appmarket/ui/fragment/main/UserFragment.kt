/*
 * Builds the user tab: two option lists (download, uninstall and APK management; cache cleaning
 * and settings) plus an update banner that previews pending app updates. initData fills the lists
 * and creates their adapters, initView attaches them to the two RecyclerViews, and initListener
 * maps a clicked position to an action. The banner is redrawn on resume and whenever an
 * "AppUpdate" event arrives on the RxBus. That subscription is kept in a field and disposed when
 * the view is destroyed, and the cache entry's size label is recomputed on resume and after each
 * cleaning.
 */
package com.weltavel.appmarket.ui.fragment.main

import android.content.Intent
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.FileUtils
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.rxbus.RxBus
import io.reactivex.rxkotlin.subscribeBy
import com.weltavel.appmarket.bean.RxBusEntity
import com.weltavel.appmarket.bean.common.CommonInfoEntity
import com.weltavel.appmarket.ui.activity.SettingActivity
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.ui.adapter.OptionListAdapter
import com.weltavel.appmarket.utils.AccessibilityServiceChecker
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.TipDialogs
import com.weltavel.appmarket.utils.image.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_user.*

class UserFragment : BaseFragment() {

    //选项列表
    private var optionAdapter: OptionListAdapter? = null
    // Entry order matters: the click handler in initListener picks the target page by position, so
    // reordering these adds changes what each row opens.
    private val optionList = ArrayList<CommonInfoEntity>()
    //设置列表
    private var settingAdapter: OptionListAdapter? = null
    // Index 0 must stay the cache entry, because getCacheDirSize writes the formatted cache size
    // into settingList[0].content.
    private val settingList = ArrayList<CommonInfoEntity>()
    //应用更新的订阅，视图销毁时释放
    private var appUpdateSubscription: Disposable? = null

    // The adapters must exist before initView and initListener run, since both reach them through
    // safe calls and would silently skip a null adapter.
    override fun initData() {

        optionList.add(CommonInfoEntity(R.drawable.icon_option_download, "下载管理", ""))
        optionList.add(CommonInfoEntity(R.drawable.icon_option_uninstall, "应用卸载", ""))
        optionList.add(CommonInfoEntity(R.drawable.icon_option_apk, "安装包管理", ""))

        optionAdapter = OptionListAdapter(getHostContext(), optionList)

        settingList.add(CommonInfoEntity(R.drawable.icon_option_clean, "清理缓存", ""))
        settingList.add(CommonInfoEntity(R.drawable.icon_option_setting, "设置", ""))

        settingAdapter = OptionListAdapter(getHostContext(), settingList)
    }

    override fun initView() {
        rv_user_option?.layoutManager = LinearLayoutManager(activity)
        rv_user_option?.adapter = optionAdapter
        rv_user_setting?.layoutManager = LinearLayoutManager(activity)
        rv_user_setting?.adapter = settingAdapter
    }

    override fun initListener() {

        cl_update_app?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openDownloadPage(DownloadManageActivity.TYPE_UPDATE)
            }

        })

        // Positions 0, 1 and 2 open the download, uninstall and APK management pages; any other
        // position does nothing.
        optionAdapter?.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    openDownloadPage(DownloadManageActivity.TYPE_DOWNLOAD)
                }
                1 -> {
                    openDownloadPage(DownloadManageActivity.TYPE_UNINSTALL)
                }
                2 -> {
                    openDownloadPage(DownloadManageActivity.TYPE_APK_MANAGE)
                }
            }
        }
        settingAdapter?.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    clearCache()
                }
                1 -> {
                    openSettings()
                }
            }
        }
        // The work moves to the main thread before updateAppBadges runs, so the badge views are
        // touched only there. Events of any type other than "AppUpdate" are ignored. The error
        // handler is empty, so an error ends the stream without a message.
        appUpdateSubscription = RxBus.getBus().toObservable(RxBusEntity::class.java).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({
                when (it?.type) {
                    "AppUpdate" -> {
                        updateAppBadges()
                    }
                }
            }, {}, {})
    }

    private fun updateAppBadges() {
        // A null list leaves the badges untouched; an icon without an update of its own is hidden.
        AppInstallHelper.updateAppList?.let {
            // With five updates, three icons are shown and the label reads "等5个更新". With one
            // update, only the first icon is visible and the other two are GONE.
            if (it.size > 0) {
                iv_app_img1?.visibility = View.VISIBLE
                ImageLoader.showGlideImageDefaultRoundedCorners(
                    getHostContext(),
                    it[0].AppICO,
                    iv_app_img1,
                    3
                )
                if (it.size > 1) {
                    iv_app_img2?.visibility = View.VISIBLE
                    ImageLoader.showGlideImageDefaultRoundedCorners(
                        getHostContext(),
                        it[1].AppICO,
                        iv_app_img2,
                        3
                    )
                } else {
                    iv_app_img2?.visibility = View.GONE
                }
                if (it.size > 2) {
                    iv_app_img3?.visibility = View.VISIBLE
                    ImageLoader.showGlideImageDefaultRoundedCorners(
                        getHostContext(),
                        it[2].AppICO,
                        iv_app_img3,
                        3
                    )
                } else {
                    iv_app_img3?.visibility = View.GONE
                }
                // The count is the full list size, not the number of icons shown, which is at most
                // three.
                tv_option_content?.text =
                    "等" + it.size + "个更新"
            } else {
                iv_app_img1?.visibility = View.GONE
                iv_app_img2?.visibility = View.GONE
                iv_app_img3?.visibility = View.GONE
                tv_option_content?.text = ""
            }
        }
    }


    private fun openAccessibilitySettings() {
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        startActivity(intent)
    }

    private fun startInstallAccessibilityService() {
        try {
            AccessibilityServiceChecker.isStartAccessibilityService(getHostContext(), "InstallAccessibilityService")
        } catch (e: Exception) {

        }

    }

    // The page mode is passed as an Int extra under the key "type".
    private fun openDownloadPage(type: Int) {
        val intent = Intent(getHostContext(), DownloadManageActivity::class.java)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    private fun openSettings() {
        val intent = Intent(getHostContext(), SettingActivity::class.java)
        startActivity(intent)
    }

    // The result is 0 when the fragment has no context, which the callers treat the same as an
    // empty cache.
    private fun getCacheSize(): Long {
        val cacheDir = this.context?.cacheDir
        var cacheSize: Long = 0
        if (cacheDir != null) {
            cacheSize += FileUtils.getLength(cacheDir)
        }
        return cacheSize
    }

    //获取缓存大小
    fun getCacheDirSize() {
        // The size check guards the index 0 access. A size of exactly 0 clears the label instead
        // of showing a formatted zero.
        if (settingList.size > 0) {
            val cacheSize = getCacheSize()
            settingList[0].content = if (cacheSize == 0.toLong()) "" else FileSizeFormatter.formatFileSize(cacheSize)
            settingAdapter?.notifyDataSetChanged()
        }
    }

    //清理缓存
    private fun clearCache() {
        // The size is measured again here. A zero result only shows a toast and opens no dialog.
        if (getCacheSize() == 0.toLong()) {
            toastShort("暂无可清理缓存")
            return
        }
        val dialog = TipDialogs.getTipDialog(getHostContext(), "清理缓存", "是否立即清理缓存？", "清理",
            View.OnClickListener {
                // After cleaning, the size is re-read and the label refreshed, so the entry shows
                // the remaining size or becomes blank.
                CleanUtils.cleanInternalCache()
                getCacheDirSize()
            }, "取消", View.OnClickListener { })
        dialog?.show()
    }

    override fun onResume() {
        super.onResume()
        // The cache size and the update list can change while the fragment is off screen, so both
        // are refreshed each time it resumes.
        getCacheDirSize()
        updateAppBadges()
    }

    override fun lazyLoad() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops bus events from reaching badge views that no longer exist.
        appUpdateSubscription?.dispose()
    }

    override fun getLayoutId(): Int = R.layout.fragment_user

}
