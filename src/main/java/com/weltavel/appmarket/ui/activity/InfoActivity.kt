/*
 * Shows the stored device info, one comma-separated item per line, and copies the shown text to
 * the clipboard when it is tapped.
 */
package com.weltavel.appmarket.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.appmarket.R
import com.weltavel.appmarket.utils.AppPreferences
import kotlinx.android.synthetic.main.activity_info.*

class InfoActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_info

    override fun initListener() {
        tv_info?.setOnClickListener {
            copyToClipboard(tv_info?.text?.toString() ?: "")
        }
    }

    override fun initView() {
    }

    override fun initData() {

    }

    override fun loadData() {
        // A newline goes after each comma, so "a,b" shows as "a," and "b" on two lines, and the
        // copied text keeps those line breaks.
        tv_info?.text = AppPreferences.getDeviceInfo().replace(",", ",\n")
    }

    private fun copyToClipboard(text: String) {
        // If the service is unavailable, nothing is copied and no toast appears.
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboardManager != null) {
            clipboardManager.setText(text)
            Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_LONG).show()
        }
    }
}
