package com.weltavel.aihuanji.commonres.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.weltavel.aihuanji.commonres.R

/**
 * A spinner with a title line and an optional content line.
 */
class LoadingDialog(context: Context?) : Dialog(context, R.style.customDialog) {

    init {
        setContentView(R.layout.dialog_loading)
    }

    fun setTitle(title: String): LoadingDialog {
        findViewById<TextView>(R.id.tv_loading_title).text = title
        return this
    }

    fun setContent(content: String): LoadingDialog {
        val tvContent = findViewById<TextView>(R.id.tv_loading_content)
        tvContent.text = content
        tvContent.visibility = if (content.isEmpty()) View.GONE else View.VISIBLE
        return this
    }
}
