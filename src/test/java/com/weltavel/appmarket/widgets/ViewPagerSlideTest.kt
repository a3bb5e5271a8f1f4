/*
 * Runs one Robolectric test on ViewPagerSlide with two plain View pages. While sliding is off, a
 * right-to-left swipe leaves page 0 showing. After setSlide(true), a tap still fires page 0's
 * click listener and the same swipe moves to page 1. The swipe helper sends the whole gesture
 * through dispatchTouchEvent, then advances the looper so the settling scroll ends before
 * currentItem is read.
 */
package com.weltavel.appmarket.widgets

import android.app.Activity
import android.os.SystemClock
import android.support.v4.view.PagerAdapter
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewPagerSlideTest {
    private fun swipe(pager: ViewPagerSlide) {
        val t = SystemClock.uptimeMillis()
        val y = pager.height / 2f
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.width - 10f, y, 0))
        // x runs 4 downTo 1, so the moves land at 4/5, 3/5, 2/5 and 1/5 of the width, 10 ms apart;
        // for a 500-pixel pager that is 490 on down, then 400, 300, 200, 100, and 10 on up at
        // t+50.
        for (x in 4 downTo 1) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * (5 - x), MotionEvent.ACTION_MOVE, pager.width * x / 5f, y, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, y, 0))
        // Advancing the looper's clock one second lets the pager's smooth scroll to the chosen
        // page finish before the caller reads currentItem.
        shadowOf(pager.handler.looper).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    fun aSwipeTurnsThePageOnlyWhenSlidingIsOnAndAPageTapReachesThePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pages = List(2) { View(activity) }
        val pager = ViewPagerSlide(activity)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position].also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        activity.setContentView(pager)
        shadowOf(pager.handler.looper).idle()

        swipe(pager) // over a page that takes no touches
        assertEquals(0, pager.currentItem)
        pager.setSlide(true)
        var taps = 0
        pages[0].setOnClickListener { taps++ }
        val t = SystemClock.uptimeMillis()
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        shadowOf(pager.handler.looper).idle()
        assertEquals(1, taps)
        swipe(pager)
        assertEquals(1, pager.currentItem)
    }
}
