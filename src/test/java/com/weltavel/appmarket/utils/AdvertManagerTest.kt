/*
 * A single Robolectric test marks the server's advert 6 as expired and runs
 * AdvertManager.launchLoad. It waits for all five space-code requests and for advert 14, then
 * checks which advert IDs each space keeps.
 */
package com.weltavel.appmarket.utils

import com.weltavel.appmarket.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdvertManagerTest {
    @Test
    fun launchLoadStoresEachSpaceAndDropsAnExpiredAdvert() {
        val server = AppRunner.startServer()
        // The server data is changed before loading, so advert 6 arrives with an EndDate already
        // past.
        server.data.getAsJsonArray("Adverts").map { it.asJsonObject }.first { it["AdvertID"].asInt == 6 }
                .addProperty("EndDate", "2019-01-01 00:00:00")
        AdvertManager.launchLoad()
        val spaces = listOf("LaunchAdvert", "MainSearchKey", "SearchHotKey", "MainAdvertDialog", "MainAdvertRecommend")
        AppRunner.runUntil { server.posted("GetAdvertListBySpaceCode").size == 5 && AdvertManager.getAdvertByID(14).isNotEmpty() }
        AppRunner.run(500)
        // Advert 6 is missing from the second space, which keeps only 5 and 7, and the main banner
        // list is empty.
        assertEquals(listOf(listOf(1), listOf(5, 7), listOf(8, 9, 10, 11, 12), listOf(13), listOf(14)),
                spaces.map { space -> AdvertManager.getAdvertBySpaceCode(space).map { it.AdvertID } })
        assertEquals(emptyList<Any>(), AdvertManager.getMainBanner())
        server.stop()
    }
}
