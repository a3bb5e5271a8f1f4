/*
 * Shows the sub-categories of one category as pages, one ClassifyDetailsFragment per
 * SonAppCategoryBean, under a SlidingTabLayout bound to the ViewPager. initData reads the start
 * position, heading and sub-category list from the Intent and derives the tab titles from
 * appCategoryName. initView then builds fragments by appCategoryID in the same order, so titles[i]
 * and fragments[i] describe the same sub-category.
 */
package com.weltavel.appmarket.ui.activity

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.ClassifyEntity
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.ui.adapter.ViewPagerAdapter
import com.weltavel.appmarket.ui.fragment.ClassifyDetailsFragment
import kotlinx.android.synthetic.main.activity_details_classify.*

/**
 * 分类中的详情列表
 */
class ClassifyDetailsActivity : BaseActivity() {
    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: ViewPagerAdapter? = null
    private var currentPosition: Int = 0
    // Filled in initData, one entry per element of sonCategories and at the same index.
    private var titles: ArrayList<String> = ArrayList()
    private var sonCategories: ArrayList<ClassifyEntity.SonAppCategoryBean> = ArrayList()
    // Shown at the left of the title bar. This default holds only until initData reads the "title"
    // extra.
    private var title: String = "分类"

    override fun layoutId(): Int {
        return R.layout.activity_details_classify
    }

    override fun initData() {
        // The keys here are literals. "title" and "titleList" must both be present, or the
        // non-null assignment or the cast fails.
        currentPosition = intent.getIntExtra("position", 0)
        title = intent.getStringExtra("title")
        sonCategories =
            intent.getSerializableExtra("titleList") as ArrayList<ClassifyEntity.SonAppCategoryBean>
        for (i in sonCategories.indices) {
            titles.add(sonCategories[i].appCategoryName)
        }
    }

    override fun initView() {
        initTitleBar()
        for (i in titles.indices) {
            // Indexing sonCategories by the indices of titles is valid because titles has one
            // entry per sub-category.
            fragments.add(ClassifyDetailsFragment.getInstance(sonCategories[i].appCategoryID))
        }
        pagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, titles)
        viewPager.adapter = pagerAdapter
        // All pages stay in memory, so switching tabs does not rebuild fragments.
        viewPager.offscreenPageLimit = fragments.size
        // Binding hands the pager and its adapter's titles to the tab layout, which is why
        // initListener adds no page or tab listeners.
        slidingTabLayout.setViewPager(viewPager)
        // This runs after setViewPager, so the bound sliding tab layout is there to select.
        setCurrentPage(currentPosition)
    }

    /**
     * title初始化，将搜索 下载按钮 点击事件也放在了此处
     * */
    private fun initTitleBar() {
        StatusBarUtils.StatusBarLightMode(this)
        iv_titleBar_left?.apply {
            setOnClickListener {
                finish()
            }
        }
        tv_titleBar_title?.apply {
            visibility = View.GONE
        }
        tv_titleBar_left?.apply {
            // Uses the Intent heading, because initData has already replaced the default.
            text = title
        }
        iv_titleBar_right_option_search?.apply {
            visibility = View.VISIBLE
        }
        iv_titleBar_right_option_search?.apply {
            setOnClickListener {
                startActivity(Intent(this@ClassifyDetailsActivity,AppSearchActivity::class.java))
            }
        }
        iv_titleBar_right_option_download?.apply {
            visibility = View.VISIBLE
        }
        iv_titleBar_right_option_download?.apply {
            setOnClickListener {
                val intent = Intent(this@ClassifyDetailsActivity, DownloadManageActivity::class.java)
                intent.putExtra(DownloadManageActivity.EXTRA_TYPE, DownloadManageActivity.TYPE_DOWNLOAD)
                startActivity(intent)
            }
        }
    }

    // Sets the private mCurItem field by reflection, then refreshes and selects page i. The pager
    // then reports no page change, so tab i is selected explicitly. A failed field lookup is only
    // printed.
    private fun setCurrentPage(i: Int) {
        try {
            val c = Class.forName("android.support.v4.view.ViewPager")
            val field = c!!.getDeclaredField("mCurItem")
            field.isAccessible = true
            field.setInt(viewPager, i) //设置mCurItem的值为i
        } catch (e: Exception) {
            e.printStackTrace()
        }

        pagerAdapter!!.notifyDataSetChanged()
        viewPager.currentItem = i
        slidingTabLayout.setCurrentTab(i)
    }

    override fun initListener() {
        // This replaces the back and search listeners set in initTitleBar with ones doing the same
        // thing.
        iv_titleBar_left.apply {
            setOnClickListener {
                finish()
            }
        }
        // 搜索点击事件
        iv_titleBar_right_option_search?.apply {
            setOnClickListener {
                startActivity(Intent(this@ClassifyDetailsActivity,AppSearchActivity::class.java))
            }
        }
    }

    override fun loadData() {
    }
}
