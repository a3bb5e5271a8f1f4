/*
 * Checks the launch screen's advert across two launches. The first launch fetches adverts from
 * MarketServer and stores them through AdvertManager, and the second launch plays the stored video
 * advert. Phone.prepareDownloads runs before the launches, and Phone.releaseDownloads runs in
 * tearDown before the server stops.
 */
package com.weltavel.appmarket.ui.activity

import android.view.View
import android.widget.VideoView
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.Phone
import com.weltavel.appmarket.R
import com.weltavel.appmarket.utils.AdvertManager
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchAdvertTest {
    private lateinit var server: MarketServer

    @Before
    fun setUp() {
        server = AppRunner.startServer()
    }

    @After
    fun tearDown() {
        Phone.releaseDownloads()
        server.stop()
    }

    /** A first launch loads and stores the adverts once [ready] holds; the launch after it shows them. */
    private fun launchAgain(ready: () -> Boolean): android.app.Activity {
        val first = AppRunner.launch()
        // The wait for the first launch to finish is not asserted, so the second launch goes ahead
        // even if it has not finished.
        assertTrue(AppRunner.runUntil { ready() })
        AppRunner.runUntil { first.isFinishing }
        Phone.startedIntents()
        return AppRunner.launch()
    }

    /** The video advert plays from its downloaded file; the expired image advert before it is never shown. */
    @Test
    fun videoAdvertPlaysOnTheNextLaunchAndExpiredAdvertsStayHidden() {
        Phone.prepareDownloads()
        for (e in server.data.getAsJsonArray("Adverts")) {
            val advert = e.asJsonObject
            when (advert["AdvertID"].asInt) {
                // Advert 1 gets an end date in the past. Advert 15 moves into the LaunchAdvert
                // space, where it is the only stored launch advert, as single() requires.
                1 -> advert.addProperty("EndDate", "2020-01-01 00:00:00")
                15 -> advert.addProperty("AdvertSpaceCode", "LaunchAdvert")
            }
        }
        val launch = launchAgain {
            // Ready once the advert request was posted and the stored launch advert has a
            // non-empty AdvertPath, the file the video plays from.
            server.posted("GetAdvertListBySpaceCode").isNotEmpty() &&
                    AdvertManager.getAdvertBySpaceCode("LaunchAdvert").singleOrNull()?.AdvertPath?.isNotEmpty() == true
        }
        val path = AdvertManager.getAdvertBySpaceCode("LaunchAdvert").single().AdvertPath
        assertEquals(View.GONE, launch.findViewById<View>(R.id.iv_launch_img).visibility)
        val video = launch.findViewById<VideoView>(R.id.vv_launch_video)
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(path, shadowOf(video).videoURIString)
    }
}
