/*
 * Dialog that lists a package's apps in a three-column grid, letting the user tick apps that are
 * not installed and download them together. refreshData fills the list the adapter was built with.
 * Item taps toggle each entity's Selete flag, and refreshSeleteCount rewrites the tip from
 * getSeleteCount. By default the package button runs downloadAppList, which passes uninstalled
 * selected entries to DownloadManager.impl.
 */
package com.weltavel.appmarket.widgets.update

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.weltavel.aihuanji.commonres.widgets.decoration.DividerDecoration
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.ui.adapter.download.DownloadPackageAppAdapter
import com.weltavel.appmarket.utils.download.DownloadManager

class DownloadPackageDialog(context: Context?) : Dialog(context, R.style.customDialog) {
    private val context: Context = getContext()

    private var titleSet = false
    private var contentSet = false
    private var submitSet = true
    private var appAdapter: DownloadPackageAppAdapter? = null
    /**
     * This list is handed to the adapter in initView; refreshData refills this same instance in
     * place.
     */
    private val appList = arrayListOf<AppEntity>()

    var showing = false

    init {
        initView()
    }

    private fun initView() {
        setContentView(R.layout.dialog_download_package)

        //关闭按钮
        val btnClose = findViewById<ImageView>(R.id.iv_close)
        btnClose?.setOnClickListener { dismiss() }

        //一键下载按钮
        val btnSubmit = findViewById<LinearLayout>(R.id.btn_package)
        // Default handler for the package button; setBtnSubmit replaces it.
        btnSubmit?.setOnClickListener { downloadAppList() }

        //包内软件列表
        val packageList = findViewById<RecyclerView>(R.id.rv_list_package)
        packageList?.layoutManager = GridLayoutManager(context, 3)

        val rvList = findViewById<RecyclerView>(R.id.rv_list_package)
        rvList?.addItemDecoration(DividerDecoration(context, 0, 20,
                R.color.public_transparent))
        appAdapter = DownloadPackageAppAdapter(context, appList)
        val rvListPackage = findViewById<RecyclerView>(R.id.rv_list_package)
        rvListPackage?.adapter = appAdapter
        appAdapter?.setOnItemClickListener { _, _, position ->
            if (position < appList.size) {
                val app = appList[position]
                if (app != null) {
                    if (!app.IsInstall) {
                        //如果没有安装
                        app.Selete = !app.Selete
                        // Only the tapped cell is rebound, then the tip count is recomputed from
                        // the whole list.
                        appAdapter?.notifyItemChanged(position)
                        refreshSeleteCount()
                    }
                }
            }
        }

        val quitRoot = findViewById<RelativeLayout>(R.id.quit_root)
        quitRoot?.setOnClickListener { dismiss() }
    }

    fun setTitle(title: String): DownloadPackageDialog {
        titleSet = true
        if (TextUtils.isEmpty(title)) {
            val tvTitle = findViewById<TextView>(R.id.tv_appName)
            tvTitle?.text = "应用包"
        } else {
            val tvTitle = findViewById<TextView>(R.id.tv_appName)
            tvTitle?.text = title
        }
        return this
    }

    fun setContent(content: String): DownloadPackageDialog {
        contentSet = true
        if (TextUtils.isEmpty(content)) {
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent?.text = "应用信息"
        } else {
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent?.text = content
        }
        return this
    }

    /**
     * Replaces the downloadAppList handler set in initView. After this call, the button dismisses
     * the dialog and runs only the given listener. An empty label falls back to a default.
     */
    fun setBtnSubmit(submit: String, listener: View.OnClickListener): DownloadPackageDialog {
        submitSet = true
        if (TextUtils.isEmpty(submit)) {
            val tvSubmit = findViewById<TextView>(R.id.btn_package_tv)
            tvSubmit?.text = "一键下载"
        } else {
            val tvSubmit = findViewById<TextView>(R.id.btn_package_tv)
            tvSubmit?.text = submit
        }
        val btnSubmit = findViewById<LinearLayout>(R.id.btn_package)
        btnSubmit?.setOnClickListener {
            dismiss()
            listener.onClick(it)
        }
        return this
    }

    fun setCancel(cancelable: Boolean): DownloadPackageDialog {
        setCancelable(cancelable)
        return this
    }

    /**
     * Content is hidden unless setContent was called. submitSet starts true and is never cleared,
     * so the package button is shown with bg_red_pink on every show.
     */
    fun setLayout() {
        if (contentSet) {
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent?.visibility = View.VISIBLE
        } else {
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent?.visibility = View.GONE
        }
        if (submitSet) {
            val btnSubmit = findViewById<LinearLayout>(R.id.btn_package)
            btnSubmit?.visibility = View.VISIBLE
            btnSubmit?.setBackgroundResource(R.drawable.bg_red_pink)
        }

    }

    /**
     * A null list leaves the current entries unchanged. Entities are added by reference, so later
     * Selete toggles also change the caller's objects.
     */
    fun refreshData(appList: List<AppEntity>?) {
        if (appList != null) {
            this.appList.clear()
            this.appList.addAll(appList)
            appAdapter?.notifyDataSetChanged()
            refreshSeleteCount()
        }
    }

    /**
     * Counts uninstalled entries whose Selete is true, and clears Selete on installed ones as a
     * side effect. Example: A is installed and selected, B is uninstalled and selected, and C is
     * uninstalled and unselected. The result is 1, and A ends up unselected.
     */
    fun getSeleteCount(): Int {
        var selectedAppCount = 0
        appList.forEach {
            if (!it.IsInstall) {
                if (it.Selete) {
                    selectedAppCount += 1
                }
            } else {
                it.Selete = false
            }
        }
        return selectedAppCount
    }

    @SuppressLint("SetTextI18n")
    fun refreshSeleteCount() {
        val tvTip = findViewById<TextView>(R.id.tv_tip)
        // Runs after each refresh and toggle, so the tip follows getSeleteCount.
        tvTip?.text = "选中${getSeleteCount()}个应用"
    }

    /**
     * Uses the same filter as getSeleteCount, so the toast matches the tip count. The list is
     * passed to both DownloadManager calls even when it is empty.
     */
    fun downloadAppList() {
        val downloadList = arrayListOf<AppEntity>()
        appList.forEach {
            if (!it.IsInstall && it.Selete) {
                downloadList.add(it)
            }
        }

        ToastUtils.showShort(if (downloadList.isEmpty()) "请选择应用" else "开始下载")

        DownloadManager.impl.startAppList(downloadList)
        DownloadManager.impl.downloadAppPackageCountAddOne(downloadList)
    }

    override fun show() {
        // setLayout runs before super.show so content and button visibility are set before
        // display.
        setLayout()
        super.show()
        showing = true
    }

    override fun dismiss() {
        super.dismiss()
        showing = false
    }


}
