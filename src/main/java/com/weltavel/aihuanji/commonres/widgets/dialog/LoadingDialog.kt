package com.weltavel.aihuanji.commonres.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.weltavel.aihuanji.commonres.R

/**
 * A spinner with one message line; BaseActivity sets title and content to the same text.
 */
class LoadingDialog(context: Context?) : Dialog(context, R.style.customDialog) {

    init {
        setContentView(R.layout.dialog_loading)
    }

    fun setTitle(title: String): LoadingDialog {
        findViewById<TextView>(R.id.tv_loading_title).text = title
        return this
    }

    fun setContent(content: String) = setTitle(content)
}
