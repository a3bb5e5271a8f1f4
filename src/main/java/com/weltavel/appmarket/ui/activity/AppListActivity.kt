/*
 * Hosts an app list. initData copies the package id, list code and title from the launching Intent
 * into fields. initView sets up the title bar with that title and adds search and download-manager
 * shortcuts. loadData then adds an AppListFragment built from the same three values into
 * R.id.frameLayout. Through AppListFragment.TitleCallback, the fragment can later replace the
 * title shown in the bar by calling SendMessageValue.
 */
package com.weltavel.appmarket.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.ui.fragment.AppListFragment

class AppListActivity : BaseActivity(), AppListFragment.TitleCallback {
    /**
     * These are the extra keys a caller puts on the starting Intent, and initData reads them back
     * with the same keys.
     */
    companion object {
        var APP_LIST_CODE:String="packageCode"
        var APP_LIST_ID:String="appPackageID"
        var TITLE:String="title"
    }
    override fun layoutId(): Int = R.layout.activity_app_list

    private var titleText="应用列表"
    private var appPackageId=0
    private var appListCode=""
    /**
     * Each extra is read only when its key is present, so a missing key keeps the field's default:
     * title "应用列表", id 0, empty code.
     */
    override fun initData() {
        if (intent.extras.containsKey(APP_LIST_ID))
        {
            appPackageId = intent.getIntExtra(APP_LIST_ID, 0)
        }
        if (intent.extras.containsKey(APP_LIST_CODE))
        {
            appListCode = intent.getStringExtra(APP_LIST_CODE)
        }
        if (intent.extras.containsKey(TITLE))
        {
            titleText = intent.getStringExtra(TITLE)
        }
    }

    override fun initView() {

        setupTitleBar()
    }

    private fun setupTitleBar() {
        StatusBarUtils.StatusBarLightMode(this)
        findViewById<ImageView>(R.id.iv_titleBar_left)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_titleBar_title)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_titleBar_left)?.text = titleText
        findViewById<ImageView>(R.id.iv_titleBar_right_option_search)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_titleBar_right_option_search)?.setOnClickListener {
            //打开搜索页面
            var intent = Intent(this, AppSearchActivity::class.java);
            startActivity(intent);
        }

        findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.setOnClickListener {
            var intent = Intent(this, DownloadManageActivity::class.java);
            // Opens the download manager on its download tab by passing TYPE_DOWNLOAD under
            // EXTRA_TYPE.
            intent.putExtra(DownloadManageActivity.EXTRA_TYPE, DownloadManageActivity.TYPE_DOWNLOAD)
            startActivity(intent)
        }

    }

    override fun loadData() {
        // The fragment gets whatever the fields hold at this point, so initData's reads must
        // happen before this call.
        val fragment = AppListFragment.FACTORY.getInstance(appPackageId,appListCode,titleText)
        var transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayout, fragment).commit()
    }

    override fun initListener() {
    }

    /**
     * The fragment calls this through TitleCallback; it changes only the shown left title text,
     * not the stored titleText field.
     */
    override fun SendMessageValue(mTitle: String) {
        findViewById<TextView>(R.id.tv_titleBar_left)?.text = mTitle
    }
}
