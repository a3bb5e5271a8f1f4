package com.lorvidor

import adserver.AdServer
import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvidor.carousel.AdCarousel
import com.lorvidor.carousel.AdEventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdCarouselTest {
    private val server = AdServer.start(0)
    private val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private lateinit var activity: Activity
    private lateinit var carousel: AdCarousel

    private fun listener() = object : AdEventListener() {
        override fun onLoaded() { events += "loaded" }
        override fun onLoadFailed() { events += "failed" }
        override fun onClicked() { events += "clicked" }
        override fun onClosed() { events += "closed" }
    }

    @Before
    fun setUp() {
        System.setProperty("lorvidor.carousel.server", server.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        carousel = AdCarousel(activity, "app1", "popup1")
        carousel.setListener(listener())
    }

    @After
    fun tearDown() {
        carousel.close()
        server.stop()
    }

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    /** The popup's page holder: the pager and the close button. */
    private fun holder() = (content().getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup

    /** Shows the fetched ads and returns the pages, in ad order. */
    private fun fetchAndShow(): List<View> {
        carousel.fetchAds()
        waitFor("onLoaded") { "loaded" in events }
        carousel.showDimmed(activity)
        val pager = holder().getChildAt(0) as ViewPager
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until pager.childCount).map { pager.getChildAt(it) }.sortedBy { it.left }
    }

    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()

    @Test
    fun showsImageCardAndHtmlAdsAndClosesOnX() {
        val pages = fetchAndShow()
        assertEquals(3, pages.size)
        assertTrue((pages[0] as ViewGroup).getChildAt(0) is ImageView)
        assertTrue(pages[1] is LinearLayout)
        assertEquals("卡片广告", texts(pages[1])[0])
        assertEquals("点击下载", texts(pages[1]).last())
        val web = (pages[2] as ViewGroup).getChildAt(0) as WebView
        assertTrue(shadowOf(web).lastLoadData.data.contains("网页广告"))
        waitFor("impressions") { server.hits("/impression/").size == 3 }

        val close = holder().getChildAt(1) as Button
        assertEquals("X", close.text.toString())
        close.performClick()
        assertEquals(listOf("loaded", "closed"), events)
        assertEquals(0, content().childCount)
    }

    @Test
    fun cardButtonDownloadsAndHtmlLinkOpensThePage() {
        val pages = fetchAndShow()
        (pages[1] as ViewGroup).getChildAt(2).let { (it as ViewGroup).getChildAt(0) }.performClick()
        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.query(DownloadManager.Query()).use {
            assertTrue(it.moveToFirst())
            assertEquals(server.baseUrl() + "/landing/popup1-2", it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI)))
        }

        val web = (pages[2] as ViewGroup).getChildAt(0) as WebView
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, server.baseUrl() + "/landing/popup1-3")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(server.baseUrl() + "/landing/popup1-3", intent.dataString)
        assertEquals(listOf("loaded", "clicked", "clicked"), events)
        waitFor("click reports") { server.hits("/click/").size == 2 }
    }

    @Test
    fun showingBeforeAnyAdIsLoadedShowsNothing() {
        carousel.showDimmed(activity)
        carousel.showTransparent(activity)
        assertEquals(0, content().childCount)
    }

    @Test
    fun cachedAdsLoadWithoutTheServer() {
        fetchAndShow()
        carousel.close()
        server.stop()
        val cached = AdCarousel(activity, "app1", "popup1")
        cached.setListener(listener())
        cached.loadCached()
        assertEquals("loaded", events.last())
        cached.showTransparent(activity)
        assertEquals(3, (holder().getChildAt(0) as ViewPager).adapter!!.count)
        cached.close()
        assertEquals(0, content().childCount)
    }
}
