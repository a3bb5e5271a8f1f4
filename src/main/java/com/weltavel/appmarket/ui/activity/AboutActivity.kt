/*
 * Shows the about screen: initView relabels the title bar and makes its back icon close the
 * activity, and loadData fills the version text with the app's version name from AppUtils.
 */
package com.weltavel.appmarket.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.appmarket.R

class AboutActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_about
    override fun initData() {

    }

    override fun initView() {

        setupTitleBar()
    }

    private fun setupTitleBar() {
        // The label goes in the left text view beside the back icon, and the centred title is
        // hidden.
        findViewById<TextView>(R.id.tv_titleBar_left)?.text = "关于示例应用市场"
        findViewById<TextView>(R.id.tv_titleBar_title)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_titleBar_left)?.setOnClickListener { finish() }
    }

    override fun loadData() {
        findViewById<TextView>(R.id.tv_about_versionName)?.text = AppUtils.getAppVersionName()
    }

    override fun initListener() {

    }
}
