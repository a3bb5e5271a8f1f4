/*
 * Lists the .apk files lying directly in the download directory and splits them into two lists by
 * whether their package is installed on the device, letting the user select, open or install, and
 * delete them. refreshApkList rebuilds both lists from disk, filling each entry from the stored
 * download task for that path if there is one, or else from the archive's package info, then
 * updates both cards, their titles and the empty view. Selection lives on the entries themselves:
 * updateSelectedSize sums the selected file sizes for the delete button, and showDeleteDialog
 * deletes those files after confirmation. A rescan runs on lazy load, after any deletion, on a tap
 * of the empty view and on every AppInfoEntity bus event.
 */
package com.weltavel.appmarket.ui.fragment.download

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.ApkInfoEntity
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.rxbus.RxBus
import io.reactivex.rxkotlin.subscribeBy
import com.weltavel.appmarket.ui.adapter.download.DownloadApkAdapter
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.AppListUtils
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.TipDialogs
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadTaskStore

import java.io.File

/**
 * 功能:安装包管理界面
 */

class ApkManageFragment : BaseFragment() {

    /**
     * 已安装列表
     */
    private val installedList = ArrayList<ApkInfoEntity>()
    /**
     * 已安装适配器
     */
    private var installedAdapter: DownloadApkAdapter? = null
    /**
     * 未安装列表
     */
    private val unInstalledList = ArrayList<ApkInfoEntity>()
    /**
     * 未安装适配器
     */
    private var unInstalledAdapter: DownloadApkAdapter? = null

    /**
     * 是否全选(已安装)
     */
    private var installedAllChecked = false
    /**
     * 是否全选(未安装)
     */
    private var unInstalledAllChecked = false

    override fun getLayoutId(): Int = R.layout.fragment_download_apk

    /**
     * Each adapter wraps the same ArrayList instance that refreshApkList clears and refills, so
     * later changes need only notifyDataSetChanged and never a new adapter. initView and
     * initListener reach the adapters through safe calls and attach nothing while they are still
     * null.
     */
    override fun initData() {
        installedAdapter = DownloadApkAdapter(requireContext(), installedList)
        unInstalledAdapter = DownloadApkAdapter(requireContext(), unInstalledList)
    }

    override fun initView() {
        // Only texts and the click handler are set here; whether the empty view is visible is
        // decided later by updateListVisibility.
        showEmptyView()
        view?.findViewById<RecyclerView>(R.id.rv_apk_list)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.rv_apk_list)?.adapter = installedAdapter
        view?.findViewById<RecyclerView>(R.id.rv_apk_un_list)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.rv_apk_un_list)?.adapter = unInstalledAdapter
    }

    override fun initListener() {
        view?.findViewById<TextView>(R.id.tv_delete)?.setOnClickListener {
            showDeleteDialog()
        }
        view?.findViewById<TextView>(R.id.tv_apk_check)?.setOnClickListener {
            // The flag records only this button's own taps. Single item toggles and rescans leave
            // it and its label unchanged, so the next tap sets every item to the opposite of the
            // last tap.
            installedAllChecked = !installedAllChecked
            if (installedAllChecked) {
                view?.findViewById<TextView>(R.id.tv_apk_check)?.text = "取消全选"
            } else {
                view?.findViewById<TextView>(R.id.tv_apk_check)?.text = "全选"
            }
            // Overwrites every entry's select flag, including entries the user toggled one by one.
            for (itemInfo in installedList) {
                itemInfo.select = installedAllChecked
            }
            installedAdapter?.notifyDataSetChanged()
            updateSelectedSize()
        }
        view?.findViewById<TextView>(R.id.tv_apk_un_check)?.setOnClickListener {
            unInstalledAllChecked = !unInstalledAllChecked
            if (unInstalledAllChecked) {
                view?.findViewById<TextView>(R.id.tv_apk_un_check)?.text = "取消全选"
            } else {
                view?.findViewById<TextView>(R.id.tv_apk_un_check)?.text = "全选"
            }
            for (itemInfo in unInstalledList) {
                itemInfo.select = unInstalledAllChecked
            }
            unInstalledAdapter?.notifyDataSetChanged()
            updateSelectedSize()
        }
        // Every branch checks the position against the current list, because the list can be
        // cleared and refilled by a rescan between binding and the click.
        installedAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_download_check -> {
                    if (position >= 0 && position < installedList.size) {
                        val apkInfoEntity = installedList[position]
                        apkInfoEntity.select = !apkInfoEntity.select
                        installedAdapter?.notifyDataSetChanged()
                        updateSelectedSize()
                    }
                }
                R.id.ll_option_open -> {
                    if (position >= 0 && position < installedList.size) {
                        val apkInfoEntity = installedList[position]
                        // Installed entries are launched by package name, not by file.
                        AppInstallHelper.runApp(requireContext(), apkInfoEntity.pkgName)
                    }
                }
                R.id.ll_option_delete -> {
                    if (position >= 0 && position < installedList.size) {
                        val apkInfoEntity = installedList[position]
                        // Deletes the single file at once, with no confirmation. The rescan then
                        // builds new entry objects, so selection flags set on the old ones are not
                        // carried over.
                        FileUtils.delete(apkInfoEntity.pkgPath)
                        refreshApkList()
                    }
                }
            }
        }
        unInstalledAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_download_check -> {
                    if (position >= 0 && position < unInstalledList.size) {
                        val apkInfoEntity = unInstalledList[position]
                        apkInfoEntity.select = !apkInfoEntity.select
                        unInstalledAdapter?.notifyDataSetChanged()
                        updateSelectedSize()
                    }
                }
                R.id.ll_option_open -> {
                    if (position >= 0 && position < unInstalledList.size) {
                        val apkInfoEntity = unInstalledList[position]
                        // For an entry that is not installed, the same option installs from the
                        // file path instead of launching.
                        AppInstallHelper.install(requireContext(), apkInfoEntity.pkgPath)
                    }
                }
                R.id.ll_option_delete -> {
                    if (position >= 0 && position < unInstalledList.size) {
                        val apkInfoEntity = unInstalledList[position]
                        FileUtils.delete(apkInfoEntity.pkgPath)
                        refreshApkList()
                    }
                }
            }
        }
        // A row tap toggles only the entry's option flag and redraws. Unlike a selection change,
        // it does not touch the delete total.
        installedAdapter?.setOnItemClickListener { adapter, view, position ->
            if (position >= 0 && position < installedList.size) {
                val apkInfoEntity = installedList[position]
                apkInfoEntity.option = !apkInfoEntity.option
                installedAdapter?.notifyDataSetChanged()
            }
        }
        unInstalledAdapter?.setOnItemClickListener { adapter, view, position ->
            if (position >= 0 && position < unInstalledList.size) {
                val apkInfoEntity = unInstalledList[position]
                apkInfoEntity.option = !apkInfoEntity.option
                unInstalledAdapter?.notifyDataSetChanged()
            }
        }
        // The event's content is not used: any AppInfoEntity event, and also an error from the
        // stream, triggers a full rescan. Completion does nothing. addDisposable holds the
        // subscription.
        val appInfoObservable = RxBus.getBus().toObservable(AppInfoEntity::class.java)
        addDisposable(appInfoObservable.subscribeBy({
            refreshApkList()
        }, {
            refreshApkList()
        }, {}))
    }

    override fun lazyLoad() {
        refreshApkList()
    }

    /**
     * 显示列表为空的界面
     */
    private fun showEmptyView() {
        view?.findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_empty_title)?.text = "没有任何安装包"
        view?.findViewById<TextView>(R.id.tv_empty_content)?.text = "点击页面，重新扫描"
        // showLoading here is paired with the dismissLoading call at the end of refreshApkList.
        view?.findViewById<View>(R.id.include_empty)?.setOnClickListener {
            showLoading()
            refreshApkList()
        }
    }

    /**
     * 刷新list
     */
    @SuppressLint("SetTextI18n")
    private fun refreshApkList() {
        // Both lists are emptied first, so entries for files deleted since the last scan
        // disappear.
        installedList.clear()
        unInstalledList.clear()
        // listFiles() returns null when the download path is not a readable directory. No file is
        // read then, and the views below show the two emptied lists.
        val file = File(DownloadHelper.downloadPath)
        val files = file.listFiles()
        if (files != null) {
            for (itemFile in files) {
                // Only top-level files count; subdirectories are skipped and never searched.
                if (itemFile.isDirectory) {
                    continue
                }
                // The suffix check is case-sensitive: "game.apk" is listed, "game.APK" is not.
                if (itemFile.name.endsWith(".apk")) {
                    // Task lookup is keyed by the file's absolute path, the same value stored in
                    // pkgPath.
                    val downloadInfoEntity = DownloadTaskStore.instance.getTask(itemFile.absolutePath)
                    val apkInfoEntity = ApkInfoEntity()
                    apkInfoEntity.pkgPath = itemFile.absolutePath
                    // appSizeNum keeps the raw byte count used for summing selections, and appSize
                    // keeps the formatted text for display.
                    apkInfoEntity.appSizeNum = itemFile.length()
                    apkInfoEntity.appSize = FileSizeFormatter.formatFileSize(itemFile.length())
                    if (downloadInfoEntity == null) {
                        // Any exception while reading the archive is swallowed. The entry keeps
                        // only its path and sizes and is still sorted into one of the lists below.
                        try {
                            val packageManager = requireContext().packageManager
                            val packageArchiveInfo = packageManager.getPackageArchiveInfo(itemFile.absolutePath, PackageManager.GET_ACTIVITIES)
                            if (packageArchiveInfo != null) {
                                val applicationInfo = packageArchiveInfo.applicationInfo
                                if (applicationInfo != null) {
                                    apkInfoEntity.appIcon = packageManager.getApplicationIcon(applicationInfo)
                                    apkInfoEntity.appIcon = applicationInfo.loadIcon(packageManager)
                                }
                                // The name shown for such a file is its file name, not the
                                // application label.
                                apkInfoEntity.appName = itemFile.name
                                apkInfoEntity.appVersion = packageArchiveInfo.versionName
                                apkInfoEntity.pkgName = packageArchiveInfo.packageName
                                apkInfoEntity.appVersionCode = packageArchiveInfo.versionCode
                                apkInfoEntity.firstInstallTime = packageArchiveInfo.firstInstallTime
                                apkInfoEntity.lastUpdateTime = packageArchiveInfo.lastUpdateTime
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        // Entries backed by a download task get an icon URL instead of a loaded
                        // drawable.
                        apkInfoEntity.appIconUrl = downloadInfoEntity.icon
                        apkInfoEntity.appName = downloadInfoEntity.appName
                        apkInfoEntity.appVersion = downloadInfoEntity.appVersion
                        apkInfoEntity.pkgName = downloadInfoEntity.packName
                        apkInfoEntity.appVersionCode = downloadInfoEntity.appVersionCode
                    }
                    // Classification looks only at whether the package is installed, not at its
                    // version. An APK of version 2 whose package is installed at version 1 still
                    // lands in installedList.
                    if(AppInstallHelper.isApplicationAvilible(requireContext(), apkInfoEntity.pkgName)){
                        installedList.add(apkInfoEntity)
                    }else{
                        unInstalledList.add(apkInfoEntity)
                    }
                }
            }
        }
        installedAdapter?.notifyDataSetChanged()
        unInstalledAdapter?.notifyDataSetChanged()
        // An empty list hides its card and leaves its title unchanged. With three installed files
        // the title becomes "已安装(3)".
        if (installedList.size <= 0) {
            view?.findViewById<CardView>(R.id.cv_apk_list)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tv_apk_title)?.text = "已安装(" + installedList.size + ")"
            view?.findViewById<CardView>(R.id.cv_apk_list)?.visibility = View.VISIBLE
        }
        if (unInstalledList.size <= 0) {
            view?.findViewById<CardView>(R.id.cv_apk_un_list)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tv_apk_un_title)?.text = "未安装(" + unInstalledList.size + ")"
            view?.findViewById<CardView>(R.id.cv_apk_un_list)?.visibility = View.VISIBLE
        }
        // This must run after the card visibilities above are set, because it reads them to decide
        // what to show.
        updateListVisibility()
        dismissLoading()
    }

    /**
     * 更新选中的大小
     */
    @SuppressLint("SetTextI18n")
    private fun updateSelectedSize(): Long {
        // Sums the selected entries across both lists. Two selected files of 1,048,576 and 524,288
        // bytes give 1,572,864, which FileSizeFormatter turns into the button text.
        var totalSize: Long = 0
        for (itemInfo in installedList) {
            if (itemInfo.select) {
                totalSize += itemInfo.appSizeNum
            }
        }
        for (itemInfo in unInstalledList) {
            if (itemInfo.select) {
                totalSize += itemInfo.appSizeNum
            }
        }
        // A total of zero, with nothing selected or only empty files selected, resets the label to
        // plain text.
        if (totalSize > 0) {
            view?.findViewById<TextView>(R.id.tv_delete)?.text = "一键删除 (" + FileSizeFormatter.formatFileSize(totalSize) + ")"
        } else {
            view?.findViewById<TextView>(R.id.tv_delete)?.text = "一键删除"
        }
        // The total is returned so showDeleteDialog can reuse the same computation.
        return totalSize
    }

    /**
     * 动态隐藏或者显示列表控件
     */
    private fun updateListVisibility() {
        // The empty view appears, and the delete bar is hidden, only when both cards are GONE.
        if (view?.findViewById<CardView>(R.id.cv_apk_un_list)?.visibility == View.GONE && view?.findViewById<CardView>(R.id.cv_apk_list)?.visibility == View.GONE) {
            view?.findViewById<View>(R.id.include_empty)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.rl_apk_delete)?.visibility = View.GONE
        } else {
            view?.findViewById<View>(R.id.include_empty)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.rl_apk_delete)?.visibility = View.VISIBLE
        }
    }

    /**
     * 显示删除提示
     */
    private fun showDeleteDialog() {
        // The total is recomputed from the current flags, which also refreshes the button label.
        val totalSize = updateSelectedSize()
        // A selection made up only of 0-byte files also sums to zero and gets this toast.
        if (totalSize <= 0) {
            toastShort("请选择要删除的安装包")
            return
        }
        val tipDialog = TipDialogs.helper.getTipDialog(requireContext(),
            "删除安装包",
            "确定删除选定的安装包？",
            "确定",
            View.OnClickListener {
                // Files are deleted only on confirmation, and the cancel listener does nothing.
                // Results of FileUtils.delete are ignored; the rescan afterwards shows whatever
                // files remain.
                for (itemInfo in installedList) {
                    if (itemInfo.select) {
                        FileUtils.delete(itemInfo.pkgPath)
                    }
                }
                for (itemInfo in unInstalledList) {
                    if (itemInfo.select) {
                        FileUtils.delete(itemInfo.pkgPath)
                    }
                }
                refreshApkList()
            },
            "取消",
            View.OnClickListener {

        })
        // getTipDialog may return null, in which case nothing is shown.
        tipDialog?.show()
    }
    /**
     * 加载猜你喜欢列表
     */
    private fun loadGuessList() {
        val context = requireContext()
        // Asks for ten entries, shown in rv_guess inside the cv_guess card. The card lookup uses
        // !!, so this may only be called while the fragment's view exists.
        addDisposable(AppListUtils.guessAppListByCount(context,
            10,
            view?.findViewById<CardView>(R.id.cv_guess)!!,
            view?.findViewById<RecyclerView>(R.id.rv_guess),
            false))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
