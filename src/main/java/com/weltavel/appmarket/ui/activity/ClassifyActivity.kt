/*
 * Shows a paged list of app categories, one ClassifyFragment per category code, under a
 * CommonTabLayout kept in step with the ViewPager. initData reads the titles, codes and start
 * position from the launching Intent, and initView turns them into fragments, tabs and the
 * starting page, so it relies on initData having run first. initListener links pager swipes and
 * tab taps in both directions. The title bar offers back, search and download-manager buttons.
 */
package com.weltavel.appmarket.ui.activity

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.TabEntity
import com.weltavel.appmarket.ui.activity.download.DownloadManageActivity
import com.weltavel.appmarket.ui.adapter.ViewPagerAdapter
import com.weltavel.appmarket.ui.fragment.ClassifyFragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_classify.*

/**
 * 分类列表
 */
class ClassifyActivity : BaseActivity() {
    // One page per index present in both titles and categoryCodes, kept in the same order as
    // tabEntities.
    private val fragments = ArrayList<Fragment>()
    private var titles: ArrayList<String> = ArrayList()
    private var categoryCodes: ArrayList<String> = ArrayList()
    private val tabEntities = ArrayList<CustomTabEntity>()
    private var pagerAdapter: ViewPagerAdapter? = null
    private var currentPosition: Int = 0

    companion object {
        /**
         * Intent extra keys: titles and codes are passed as String ArrayLists, the start page as
         * an Int.
         */
        var CLASSIFY_TYPE = "categoryCode"
        var CLASSIFY_POSITION = "position"
        var CLASSIFY_TITLES = "mTitles"
    }

    override fun layoutId(): Int {
        return R.layout.activity_classify
    }

    override fun initData() {
        // The Intent must carry an extras bundle. A missing key leaves the empty list or position
        // 0.
        if (intent.extras!!.containsKey(CLASSIFY_TITLES)) {
            titles = intent.getStringArrayListExtra(CLASSIFY_TITLES)
        }
        if (intent.extras!!.containsKey(CLASSIFY_TYPE)) {
            categoryCodes = intent.getStringArrayListExtra(CLASSIFY_TYPE)
        }
        if (intent.extras!!.containsKey(CLASSIFY_POSITION)) {
            currentPosition = intent.getIntExtra(CLASSIFY_POSITION, 0)
        }
    }

    override fun initView() {
        initTitleBar()
        for (i in titles.indices) {
            // Titles without a matching code get no page or tab, so 3 titles with 2 codes build 2
            // fragments and 2 tabs.
            if (i < categoryCodes.size) {
                fragments.add(ClassifyFragment.getInstance(categoryCodes[i]))
                tabEntities.add(
                    TabEntity(
                        titles[i],
                        R.color.public_transparent,
                        R.color.public_transparent
                    )
                )
            }
        }
        pagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, titles)
        viewPager.adapter = pagerAdapter
        // A limit equal to the page count keeps every fragment alive, so switching tabs does not
        // recreate pages.
        viewPager.offscreenPageLimit = fragments.size
        commonTabLayout.setTabData(tabEntities)
        // The start page is applied only when the position is a valid title index and there is
        // more than one title. With 4 titles and position 2, page 2 is selected and the tabs are
        // shown. With position 5 the pager stays on page 0 and the tab bar keeps its layout
        // visibility.
        if (titles.size > currentPosition) {
            if (titles.size <= 1) {
                commonTabLayout.visibility = View.GONE
            } else {
                setCurrentPage(currentPosition)
                commonTabLayout.visibility = View.VISIBLE
            }
        } else {
            if (titles.size <= 1) {
                commonTabLayout.visibility = View.GONE
            }
        }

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
            text = "分类"
        }
        iv_titleBar_right_option_search?.apply {
            visibility = View.VISIBLE
        }
        // initListener later sets the same action on this button, and the later listener replaces
        // this one.
        iv_titleBar_right_option_search?.apply {
            setOnClickListener {
                startActivity(Intent(this@ClassifyActivity,AppSearchActivity::class.java))
            }
        }
        iv_titleBar_right_option_download?.apply {
            visibility = View.VISIBLE
        }
        iv_titleBar_right_option_download?.apply {
            setOnClickListener {
                val intent = Intent(this@ClassifyActivity, DownloadManageActivity::class.java)
                // Opens the download manager on its download list rather than another mode.
                intent.putExtra(DownloadManageActivity.EXTRA_TYPE, DownloadManageActivity.TYPE_DOWNLOAD)
                startActivity(intent)
            }
        }
    }

    override fun initListener() {
        iv_titleBar_left.apply {
            setOnClickListener {
                finish()
            }
        }
        // 搜索点击事件
        iv_titleBar_right_option_search?.apply {
            setOnClickListener {
                startActivity(Intent(this@ClassifyActivity,AppSearchActivity::class.java))
            }
        }
        // Swipes update the tab, and the tab listener below updates the pager, so either control
        // drives the other.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                commonTabLayout.currentTab = position
            }
        })
        commonTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }

        })
    }

    override fun loadData() {
    }

    private fun setCurrentPage(i: Int) {
        try {
            // Writing mCurItem directly before refreshing the adapter lets the pager start on page
            // i. If the class or field cannot be found, the exception is printed and the normal
            // setters below still run.
            val c = Class.forName("android.support.v4.view.ViewPager")
            val field = c!!.getDeclaredField("mCurItem")
            field.isAccessible = true
            field.setInt(viewPager, i) //设置mCurItem的值为i
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // pagerAdapter is assigned in initView before this is called.
        pagerAdapter!!.notifyDataSetChanged()
        viewPager.currentItem = i
        // The pager already holds i, so it may not report a selection, and the tab is therefore
        // set directly.
        commonTabLayout.currentTab = i
    }
}
