/*
 * Drives SplashAd end to end against a local AdServer on a free port. setUp points the SDK at that
 * server through a system property and builds the ad with a listener that records events. Each
 * test loads, shows or taps the ad and then checks the event strings, the server's recorded hits
 * and the static SplashAd.container. Loading and the countdown move on only while the main looper
 * runs, so every wait goes through waitFor.
 */
package com.lorvidor

import adserver.AdServer
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import com.lorvidor.splash.SplashAd
import com.lorvidor.splash.SplashListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Collections

/**
 * Waits until [done], running the main looper and advancing its clock: the SDK's network and countdown timer run on
 * their own threads, and the countdown reads that clock (System.currentTimeMillis under Robolectric).
 */
fun waitFor(what: String, done: () -> Boolean) {
    // The deadline is on the same shadowed clock, which each pass moves on by 50 ms, so 30 000 ms
    // allows about 600 passes.
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // Real sleep gives the SDK's own threads time to run between looper passes.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** The SDK is a library: hosted by a plain Application and Activity, as any app would. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashAdTest {
    private val server = AdServer.start(0)
    /**
     * Synchronized because listener calls can arrive from the SDK's threads while the test thread
     * reads the list.
     */
    private val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private lateinit var activity: Activity
    private lateinit var splash: SplashAd

    private fun listener() = object : SplashListener {
        override fun onShow() { events += "show" }
        override fun onTick(millisUntilFinished: Long) { events += "tick $millisUntilFinished" }
        override fun onClose() { events += "close" }
        override fun onClick() { events += "click" }
        override fun onLoaded() { events += "loaded" }
        override fun onLoadFailed() { events += "failed" }
    }

    @Before
    fun setUp() {
        // Set before SplashAd is built, so the ad talks to this test's server, whose port is
        // chosen afresh on each run.
        System.setProperty("lorvidor.splash.server", server.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        splash = SplashAd(activity, "pub1", "splash1")
        splash.setListener(listener())
    }

    @After
    fun tearDown() {
        splash.dismiss()
        server.stop()
    }

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    private fun loadAndShow(): ViewPager {
        splash.loadAds()
        waitFor("onLoaded") { "loaded" in events }
        splash.showAds(activity)
        // Runs the view work that showAds posted, so the container and its pager exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        return SplashAd.container!!.getChildAt(0) as ViewPager
    }

    @Test
    fun showsFetchedAdsCountsDownAndDismissesItself() {
        splash.showAds(activity) // nothing loaded yet: nothing shows
        assertNull(SplashAd.container)
        val pager = loadAndShow()
        assertEquals(listOf("loaded", "show"), events.take(2))
        assertEquals(2, pager.adapter!!.count)
        val bitmap = ((pager.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        assertEquals(activity.resources.displayMetrics.widthPixels, bitmap.width)
        waitFor("impressions") { server.hits("/impression/").size == 2 }

        waitFor("onClose") { "close" in events }
        assertNull(SplashAd.container)
        assertEquals(0, content().childCount)
        // substring(5) drops the "tick " prefix, so "tick 2500" becomes 2500.
        val ticks = events.filter { it.startsWith("tick") }.map { it.substring(5).toLong() }
        // The countdown must start above 2 s, end at exactly 0 and never rise; equal neighbours
        // pass, because sortedDescending keeps them.
        assertTrue(ticks.toString(), ticks.first() > 2000 && ticks.last() == 0L && ticks == ticks.sortedDescending())
    }

    /** Shown twice before the first show has run: one countdown runs, a tick each half second, and the splash closes once. */
    @Test
    fun aSecondShowReplacesTheFirstCountdown() {
        splash.loadAds()
        waitFor("onLoaded") { "loaded" in events }
        // Both calls are made on a background thread that is joined before the looper runs, so
        // both shows are queued before either one runs.
        Thread { splash.showAds(activity); splash.showAds(activity) }.apply { start(); join() }
        waitFor("onClose") { "close" in events }
        // Two more seconds of looper time would bring out any late tick or second close from a
        // countdown still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val ticks = events.filter { it.startsWith("tick") }.map { it.substring(5).toLong() }
        // the first countdown ticks once at its start, before the second show stops it; the last tick is the close's
        assertTrue(ticks.toString(), ticks.drop(1).dropLast(1).zipWithNext().all { (a, b) -> a - b > 250 })
        assertEquals(1, events.count { it == "close" })
    }

    @Test
    fun tapReportsTheClickAndOpensTheAd() {
        val image = loadAndShow().getChildAt(0)
        val t = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at (12, 34) make a tap, and the same coordinates must come
        // back as x=12&y=34 in the click report.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12f, 34f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12f, 34f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue("click" in events)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(server.baseUrl() + "/landing/splash1-1", intent.dataString)
        waitFor("click report") { server.hits("/click/") == listOf("/click/splash1-1?x=12&y=34") }
    }

    @Test
    fun cachedAdsShowAgainAfterDismiss() {
        loadAndShow()
        splash.dismiss()
        assertEquals(0, content().childCount)

        // The result is asserted right after this call, with no waiting: after a dismiss, ads for
        // the same space come back from the cache, so "loaded" is already recorded.
        splash.loadAd()
        assertEquals(listOf("loaded", "show", "close", "loaded"), events.filter { !it.startsWith("tick") })
        splash.showAds(activity)
        assertEquals(2, (SplashAd.container!!.getChildAt(0) as ViewPager).adapter!!.count)
        assertEquals(1, content().childCount)
        splash.dismiss()
        assertEquals("close", events.last())

        // A space that nothing was loaded for reports "failed" at once, also without waiting.
        SplashAd(activity, "pub1", "other-space").apply { setListener(listener()) }.loadAd()
        assertEquals("failed", events.last())
    }
}
