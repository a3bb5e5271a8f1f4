package com.weltavel.aihuanji.commonres.base

import android.widget.TextView
import com.weltavel.aihuanji.commonres.R
import com.weltavel.aihuanji.commonres.utils.ActivityTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class HookActivity : BaseActivity() {
        val calls = ArrayList<String>()
        override fun layoutId() = R.layout.dialog_common
        override fun initData() {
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
        assertEquals(listOf("initData:true", "initView", "initListener", "loadData"), activity.calls)
        assertSame(activity, ActivityTracker.getInstance().currentActivity())
        controller.pause().stop().destroy()
        assertNotSame(activity, ActivityTracker.getInstance().currentActivity())
        assertTrue(activity.isFinishing)
    }
}
