/*
 * Runs the splash ad and then the carousel as a host app would, printing a timed log instead of
 * asserting. The splash listener shows the ad as soon as it loads and marks it closed on close or
 * on failure, so the run moves on either way. The carousel is shown dimmed once its listener
 * reports the load. describe turns views into short text for the log, and the run ends once the
 * server has recorded five impressions.
 */
package com.lorvidor.examples

import adserver.AdServer
import android.app.Activity
import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.lorvidor.carousel.AdCarousel
import com.lorvidor.carousel.AdEventListener
import com.lorvidor.splash.SplashAd
import com.lorvidor.splash.SplashListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Hosts the com.lorvidor ad SDK (nothing in the app does) against the ad server stand-in:
 * a splash ad that counts down and closes itself, then the popup carousel. Run: mvn -B test -Dtest=AdSdkExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdSdkExample {
    private val looper = shadowOf(Looper.getMainLooper())
    private var start = 0L

    /**
     * Time since start on System.currentTimeMillis, padded to five columns, for example "[  250
     * ms] splash shown".
     */
    private fun log(msg: String) = println("[%5d ms] %s".format(System.currentTimeMillis() - start, msg))

    /** Runs the main looper, its clock advancing, until [done]: loading and the countdown run on the SDK's threads. */
    private fun runUntil(done: () -> Boolean) {
        // There is no time limit: this returns only when done holds.
        while (!done()) {
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Recurses into groups. An image is given by its bitmap's size and the colour of its top-left
     * pixel with the alpha masked off, so 0xff336699 prints as #336699.
     */
    private fun describe(v: View): String = when (v) {
        is ImageView -> (v.drawable as BitmapDrawable).bitmap.let { "image %dx%d #%06x".format(it.width, it.height, it.getPixel(0, 0) and 0xffffff) }
        is WebView -> "html " + shadowOf(v).lastLoadData.data
        is TextView -> "\"${v.text}\""
        is ViewGroup -> (0 until v.childCount).joinToString(", ", "[", "]") { describe(v.getChildAt(it)) }
        else -> v.javaClass.simpleName
    }

    /**
     * Sorts the pages by their left edge to get their on-screen order, because a ViewPager's child
     * order need not match it.
     */
    private fun pages(pager: ViewPager) =
        (0 until pager.childCount).map { pager.getChildAt(it) }.sortedBy { it.left }.map { describe(it) }

    @Test
    fun run() {
        val server = AdServer.start(0)
        System.setProperty("lorvidor.splash.server", server.baseUrl())
        System.setProperty("lorvidor.carousel.server", server.baseUrl())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        start = System.currentTimeMillis()

        var shown = false
        var closed = false
        val splash = SplashAd(activity, "demo-publisher", "splash-space")
        splash.setListener(object : SplashListener {
            override fun onLoaded() = log("splash loaded").also { splash.showAds(activity) }
            // A failed load also sets closed, so the run goes on to the carousel instead of
            // waiting on the splash.
            override fun onLoadFailed() = log("splash failed to load").also { closed = true }
            override fun onShow() = log("splash shown").also { shown = true }
            override fun onTick(millisUntilFinished: Long) = log("splash closes in $millisUntilFinished ms")
            override fun onClick() = log("splash clicked")
            override fun onClose() = log("splash dismissed").also { closed = true }
        })
        splash.loadAds()
        runUntil { shown }
        // Lets the posted show work run, so the container holds its pager before pages reads it.
        looper.idle()
        log("splash pages " + pages(SplashAd.container!!.getChildAt(0) as ViewPager))
        runUntil { closed }

        var loaded = false
        val carousel = AdCarousel(activity, "demo-publisher", "popup-space")
        carousel.setListener(object : AdEventListener() {
            override fun onLoaded() = log("carousel loaded").also { loaded = true }
            override fun onClosed() = log("carousel closed")
        })
        carousel.fetchAds()
        runUntil { loaded }
        carousel.showDimmed(activity)
        // The dimmed popup is the content view's first child, and its own first child is the
        // holder. In the holder, child 0 is the pager and child 1 is the view tapped below.
        val holder = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        val pager = holder.getChildAt(0) as ViewPager
        pager.currentItem = 1
        looper.idle()
        pages(pager).forEachIndexed { i, p -> log("carousel page $i: $p") }
        for (i in 1..2) {
            // Each pass moves the looper 6 s on and then logs which page the pager shows.
            looper.idleFor(Duration.ofSeconds(6))
            log("6 s later the carousel shows page ${pager.currentItem}")
        }
        log("tap " + describe(holder.getChildAt(1)))
        holder.getChildAt(1).performClick()

        // Waits for five impressions in all before the server is stopped.
        runUntil { server.hits("/impression/").size == 5 }
        log("the ad server recorded impressions " + server.hits("/impression/"))
        server.stop()
    }
}
