package com.weltavel.aihuanji.commonres.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.weltavel.aihuanji.commonres.R

/**
 * A title, an optional message and one or two buttons; a button closes the dialog, then runs its
 * listener. The cancel button shows only once setBtnCancel is called.
 */
class MessageDialog(context: Context?) : Dialog(context, R.style.customDialog) {

    init {
        setContentView(R.layout.dialog_message)
    }

    fun setTitle(title: String): MessageDialog {
        findViewById<TextView>(R.id.tv_message_title).text = title
        return this
    }

    fun setContent(content: String): MessageDialog {
        val tvContent = findViewById<TextView>(R.id.tv_message_content)
        tvContent.text = content
        tvContent.visibility = View.VISIBLE
        return this
    }

    fun setBtnSubmit(text: String, listener: View.OnClickListener): MessageDialog {
        setButton(R.id.tv_message_submit, text, listener)
        return this
    }

    fun setBtnCancel(text: String, listener: View.OnClickListener): MessageDialog {
        setButton(R.id.tv_message_cancel, text, listener)
        return this
    }

    private fun setButton(id: Int, text: String, listener: View.OnClickListener) {
        val button = findViewById<TextView>(id)
        button.text = text
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            dismiss()
            listener.onClick(it)
        }
    }
}
