/*
 * Inflates the bottom tab indicator and attaches it to a four-page ViewPager backed by empty
 * views. The test checks that a tab click moves the pager and that only the selected tab gets the
 * accent colour and an opaque selected icon. It also checks how the badge shows, caps and hides
 * its count.
 */
package com.weltavel.appmarket.widgets

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weltavel.appmarket.R
import com.weltavel.appmarket.widgets.alphatabs.AlphaTabViewGroup
import com.weltavel.appmarket.widgets.alphatabs.AlphaTabsIndicator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlphaTabViewGroupTest {
    @Test
    fun theTabOfThePageIsSelectedAndATabShowsABadgeCount() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val indicator = LayoutInflater.from(activity).inflate(R.layout.main_bottom_tabs, null) as AlphaTabsIndicator
        val pager = ViewPager(activity)
        // A minimal adapter: each page is a bare View added to the container, and destroyItem
        // removes it again.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 4
            override fun isViewFromObject(view: View, o: Any) = view === o
            override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
        }
        indicator.setViewPager(pager)
        // The indicator's first four children are taken to be the four tabs, one per page.
        val tabs = (0 until 4).map { indicator.getChildAt(it) as AlphaTabViewGroup }
        // Clicking the third tab moves the pager to page 2.
        tabs[2].performClick()
        assertEquals(2, pager.currentItem)
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // The tabs are drawn once before their colours are read, so any state they apply while
        // drawing is in place.
        tabs.forEach { it.draw(canvas) }
        val selected = ContextCompat.getColor(activity, R.color.main_color_red_pink)
        assertEquals(listOf(false, false, true, false), tabs.map { it.findViewById<TextView>(R.id.tv_text).currentTextColor == selected })
        // Only the selected tab's selected icon is fully opaque, and the others stay at alpha 0.
        assertEquals(listOf(0f, 0f, 1f, 0f), tabs.map { it.findViewById<ImageView>(R.id.iv_image_sel).alpha })

        val badge = tabs[3].findViewById<TextView>(R.id.mbtv_badge)
        tabs[3].showPointBadgeNumber(5)
        assertEquals(View.VISIBLE to "5", badge.visibility to badge.text.toString())
        tabs[3].showPointBadgeNumber(120)
        // A count of 120 is capped and shown as "99+".
        assertEquals("99+", badge.text.toString())
        tabs[3].removeBadege()
        // removeBadege hides the badge with GONE, not INVISIBLE.
        assertEquals(View.GONE, badge.visibility)
    }
}
