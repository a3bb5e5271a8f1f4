/*
 * Hosts one of four screens (download queue, app uninstall, app updates or install-package
 * management), chosen by an integer type in the launching intent's extras. initData stores that
 * type in currentType. initView then sets up the shared title bar and picks the title text for
 * that type. loadData adds the matching fragment to fl_content and hides the title-bar buttons
 * that do not apply. Both initView and loadData read currentType, so they show the requested
 * screen only if initData has already run.
 */
package com.weltavel.appmarket.ui.activity.download

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.ui.activity.AppSearchActivity
import com.weltavel.appmarket.ui.fragment.download.AllAppFragment
import com.weltavel.appmarket.ui.fragment.download.ApkManageFragment
import com.weltavel.appmarket.ui.fragment.download.AppUpdateFragment
import com.weltavel.appmarket.ui.fragment.download.DownloadQueueFragment

class DownloadManageActivity : BaseActivity() {
    /**
     * Stays on the download queue when the intent carries no extras.
     */
    private var currentType = TYPE_DOWNLOAD

    override fun layoutId(): Int {
        return R.layout.activity_download
    }

    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            // A bundle without EXTRA_TYPE gives 0, which matches none of the branches below, so no
            // title text is set and no fragment is added.
            currentType = bundle.getInt(EXTRA_TYPE)
        }
    }

    override fun initView() {
        StatusBarUtils.StatusBarLightMode(this)
        findViewById<ImageView>(R.id.iv_titleBar_right_option_search)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_titleBar_right_option)?.setOnClickListener({ startActivity(Intent(this, AppSearchActivity::class.java)) })
        findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.visibility = View.VISIBLE
        // Opens a new instance of this activity on the download queue. loadData hides this button
        // for every type it handles, so it stays visible only when no type matched.
        findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.setOnClickListener({
            val intent = Intent(this, DownloadManageActivity::class.java)
            intent.putExtra(DownloadManageActivity.EXTRA_TYPE, DownloadManageActivity.TYPE_DOWNLOAD)
            startActivity(intent)
        })
        findViewById<TextView>(R.id.tv_titleBar_title)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_titleBar_left)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_titleBar_left)?.setOnClickListener({ finish() })
        // Sets the left title text for each type. setTitleBarTitle can replace it later.
        when (currentType) {
            TYPE_DOWNLOAD -> {
                findViewById<TextView>(R.id.tv_titleBar_left)?.text = "下载管理"
            }
            TYPE_UNINSTALL -> {
                findViewById<TextView>(R.id.tv_titleBar_left)?.text = "应用卸载"
            }
            TYPE_UPDATE -> {
                findViewById<TextView>(R.id.tv_titleBar_left)?.text = "应用更新"
            }
            TYPE_APK_MANAGE -> {
                findViewById<TextView>(R.id.tv_titleBar_left)?.text = "安装包管理"
            }
        }
    }

    override fun initListener() {

    }

    override fun loadData() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Every branch hides the download shortcut; only the uninstall screen also hides search.
        // The fragment tag differs per type.
        when (currentType) {
            TYPE_DOWNLOAD -> {
                findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.visibility = View.GONE
                transaction.add(R.id.fl_content, DownloadQueueFragment(), "DownloadQueue")
            }
            TYPE_UNINSTALL -> {
                findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_titleBar_right_option_search)?.visibility = View.GONE

                transaction.add(R.id.fl_content, AllAppFragment(), "AllApp")
            }
            TYPE_UPDATE -> {
                findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.visibility = View.GONE

                transaction.add(R.id.fl_content, AppUpdateFragment(), "AppUpdate")
            }
            TYPE_APK_MANAGE -> {
                findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.visibility = View.GONE

                transaction.add(R.id.fl_content, ApkManageFragment(), "ApkManage")
            }
        }
        // Does not throw if state was already saved, but then the added fragment may be lost when
        // the activity is restored. A recreated activity keeps the fragment it restored.
        if (manager.findFragmentById(R.id.fl_content) == null) transaction.commitAllowingStateLoss()
    }

    /**
     * Lets other code overwrite the title chosen in initView, writing to the same text view.
     */
    fun setTitleBarTitle(title: String) {
        findViewById<TextView>(R.id.tv_titleBar_left)?.text = title
    }

    companion object {
        /**
         * EXTRA_TYPE is the extras key read in initData. The four TYPE values are compared
         * directly in initView and loadData, so a caller must pass exactly one of them.
         */
        const val EXTRA_TYPE = "type"
        const val TYPE_DOWNLOAD = 1001
        const val TYPE_UNINSTALL = 1002
        const val TYPE_UPDATE = 1003
        const val TYPE_APK_MANAGE = 1004
    }
}
