/*
 * Builds and shows BottomDialog prompts with a title, content and two buttons. The short overloads
 * use a "确定" submit label and an empty cancel label, each with a listener that does nothing. Any
 * exception while building the dialog yields null, so the show helpers then silently display
 * nothing.
 */
package com.weltavel.appmarket.utils

import android.content.Context
import android.view.View
import com.weltavel.appmarket.widgets.update.BottomDialog

class TipDialogs {

    companion object helper {

        fun getTipDialog(
            context: Context,
            title: String,
            content: String
        ) = getTipDialog(context, title, content, "确定", View.OnClickListener { }, "", View.OnClickListener { })

        /**
         * Returns the dialog without showing it; the caller must call show.
         */
        fun getTipDialog(
            context: Context,
            title: String,
            content: String,
            submitText: String,
            submitListener: View.OnClickListener,
            cancelText: String,
            cancelListener: View.OnClickListener
        ): BottomDialog? {
            return try {
                BottomDialog(context)
                    .setTitle(title)
                    .setContent(content)
                    .setBtnSubmit(submitText, submitListener)
                    .setBtnCancel(cancelText, cancelListener)
            } catch (e: Exception) {
                // Null here, not a thrown error, so every caller has to handle a missing dialog.
                null
            }

        }

        /**
         * Uses the default labels and no-op listeners; a failed build shows nothing.
         */
        fun showTipDialog(context: Context, title: String, content: String) {
            getTipDialog(context, title, content)?.show()
        }


        fun showTipDialog(
            context: Context,
            title: String,
            content: String,
            submitText: String,
            submitListener: View.OnClickListener,
            cancelText: String,
            cancelListener: View.OnClickListener
        ) {
            getTipDialog(context, title, content, submitText, submitListener, cancelText, cancelListener)?.show()
        }
    }
}
