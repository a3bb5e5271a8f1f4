/*
 * Checks BaseActivity's lifecycle work through a subclass that records its hooks. It covers the
 * hook order, that the layout is set before initData runs, that ActivityTracker holds the activity
 * only until it is destroyed, and that destroying closes the loading dialog.
 */
package com.weltavel.aihuanji.commonres.base

import android.widget.TextView
import com.weltavel.aihuanji.commonres.R
import com.weltavel.aihuanji.commonres.utils.ActivityTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class HookActivity : BaseActivity() {
        val calls = ArrayList<String>()
        override fun layoutId() = R.layout.dialog_common
        override fun initData() {
            // Records whether a view from dialog_common can be found, so true shows the layout
            // from layoutId was already set.
            calls.add("initData:" + (findViewById<TextView>(R.id.tv_title) != null))
        }
        override fun initView() { calls.add("initView") }
        override fun initListener() { calls.add("initListener") }
        override fun loadData() { calls.add("loadData") }
    }

    @Test
    fun hooksRunInOrderAfterTheLayoutAndTheTrackerHoldsTheActivity() {
        val controller = Robolectric.buildActivity(HookActivity::class.java).setup()
        val activity = controller.get()
        // setup() runs create through resume, so all four hooks have run by this point.
        assertEquals(listOf("initData:true", "initView", "initListener", "loadData"), activity.calls)
        assertSame(activity, ActivityTracker.getInstance().currentActivity())
        controller.pause().stop().destroy()
        assertNotSame(activity, ActivityTracker.getInstance().currentActivity())
        assertTrue(activity.isFinishing)
    }

    /** A destroyed screen closes its loading dialog at once, not 200 ms later on a window that is gone. */
    @Test
    fun destroyClosesTheLoadingDialogAtOnce() {
        val controller = Robolectric.buildActivity(HookActivity::class.java).setup()
        controller.get().showLoading()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        controller.pause().stop().destroy()
        // Checked right after destroy with no looper run, so a close posted for later would fail
        // this.
        assertFalse(loading.isShowing)
    }
}
