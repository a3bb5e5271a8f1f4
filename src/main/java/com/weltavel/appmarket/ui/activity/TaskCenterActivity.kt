/*
 * Shows the task centre: a red-pink title bar whose navigation action finishes the activity, and
 * two swipeable tabs, a download queue and all apps. Each tab is a fragment class that
 * FragmentPagerItemAdapter creates through the support fragment manager.
 */
package com.weltavel.appmarket.ui.activity

import android.support.v4.view.ViewPager

import com.weltavel.aihuanji.commonres.base.NavBaseActivity
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.weltavel.appmarket.R
import com.weltavel.appmarket.ui.fragment.download.AllAppFragment
import com.weltavel.appmarket.ui.fragment.download.DownloadQueueFragment

class TaskCenterActivity : NavBaseActivity() {
    override fun layoutId() = R.layout.activity_task_center

    override fun initTitleBarView() {
        setTitleBarText("任务中心")
        setTitleBarBackgroundColor(R.color.main_color_red_pink)
        setNavigationOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }

    override fun loadData() {

    }

    override fun initView() {
        // The order added here fixes the page index: 0 is the download queue and 1 is all apps.
        // Each string becomes that tab's label.
        val pages = FragmentPagerItems(this).apply {
            add(FragmentPagerItem.of("下载队列", DownloadQueueFragment::class.java))
            add(FragmentPagerItem.of("全部应用", AllAppFragment::class.java))
        }
        val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages)
        findViewById<ViewPager>(R.id.vp_pager)?.adapter = adapter
        // The tab strip builds its tabs from the pager's adapter, so the adapter must be assigned
        // on the line above first.
        findViewById<SmartTabLayout>(R.id.stl_tab)?.setViewPager(findViewById(R.id.vp_pager))
    }

    override fun initListener() {

    }

}
