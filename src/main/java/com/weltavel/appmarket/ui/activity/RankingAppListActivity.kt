/*
 * Screen that hosts a ranking list fragment below a title bar with back, search and
 * download-manager buttons. The title and package code come from intent extras, with a default
 * title and an empty package code. Both initView and loadData read the fields that initData sets,
 * so initData has to run first.
 */
package com.weltavel.appmarket.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.ui.fragment.RankingAppListFragment

class RankingAppListActivity : BaseActivity() {
    /**
     * Extra keys that initData reads; callers must put their values under these same keys.
     */
    companion object RankingParams {
        var RANKING_TITLE = "title"
        var RANKING_PACKAGE_CODE = "packageCode"
    }

    private var title = "应用排行"
    private var packageCode = ""

    override fun layoutId(): Int = R.layout.activity_ranking_app_list
    override fun initData() {
        val mTitle = intent.getStringExtra(RANKING_TITLE)
        // A missing extra keeps the empty default.
        packageCode = intent.getStringExtra(RankingParams.RANKING_PACKAGE_CODE) ?: packageCode
        // A null or empty title extra keeps the default title.
        if (!TextUtils.isEmpty(mTitle)) title = mTitle
    }

    override fun initView() {
        setupTitleBar()
    }

    private fun setupTitleBar() {
        StatusBarUtils.StatusBarLightMode(this)
        findViewById<ImageView>(R.id.iv_titleBar_left)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_titleBar_title)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_titleBar_left)?.text = title
        findViewById<ImageView>(R.id.iv_titleBar_right_option_search)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_titleBar_right_option_search)?.setOnClickListener {
            startActivity(Intent(this, AppSearchActivity::class.java))
        }
        findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_titleBar_right_option_download)?.setOnClickListener {
            val intent = Intent(this, DownloadManageActivity::class.java)
            // Opens the download manager on its download tab.
            intent.putExtra(DownloadManageActivity.EXTRA_TYPE, DownloadManageActivity.TYPE_DOWNLOAD)
            startActivity(intent)
        }
    }

    override fun initListener() {

    }

    override fun loadData() {
        val rankingAppListFragment = RankingAppListFragment.Factory.getInstance(packageCode, title)
        // The fragment is added rather than replaced, so each loadData call stacks a new instance
        // into frameLayout.
        supportFragmentManager.beginTransaction().add(R.id.frameLayout, rankingAppListFragment).commit()
    }
}
