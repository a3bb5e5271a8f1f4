/*
 * Shows a tip dialog through TipDialogs.showTipDialog and takes it as the latest BottomDialog. The
 * test checks its four texts, and that each button closes the dialog and runs its own listener.
 */
package com.weltavel.appmarket.widgets

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.weltavel.appmarket.R
import com.weltavel.appmarket.utils.TipDialogs
import com.weltavel.appmarket.widgets.update.BottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BottomDialogTest {
    @Test
    fun eachButtonClosesTheDialogAndCallsBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var clicked = ""
        // The cancel label is passed as empty, yet the cancel view shows "取消", so an empty label
        // falls back to that text.
        TipDialogs.showTipDialog(activity, "提示", "当前处于移动网络环境", "继续下载", View.OnClickListener { clicked += "submit " },
                "", View.OnClickListener { clicked += "cancel " })
        val dialog = ShadowDialog.getLatestDialog() as BottomDialog
        val cancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        assertEquals(listOf("提示", "当前处于移动网络环境", "继续下载", "取消"),
                listOf(R.id.tv_title, R.id.tv_content, R.id.tv_submit, R.id.tv_cancel)
                        .map { dialog.findViewById<TextView>(it).text.toString() })
        cancel.performClick()
        // Checks both Dialog.isShowing and BottomDialog's own showing flag after cancel.
        assertFalse(dialog.isShowing || dialog.showing)
        // The dialog is shown again, so the submit button can be tried on the same instance.
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_submit).performClick()
        // The listeners appended in click order, cancel first and then submit.
        assertEquals("cancel submit ", clicked)
        assertFalse(dialog.isShowing)
    }
}
