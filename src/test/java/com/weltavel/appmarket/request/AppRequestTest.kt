/*
 * Runs AppRequest's request builders against a MarketServer and checks what the screens would
 * receive. load subscribes the way the screens do. It sends each body through ResponseHandler as
 * "ok:" or "error:" and turns a transport failure into "failed:" plus its code. It then pumps the
 * main looper until one of these is set. apps parses an "ok:" result into app titles.
 */
package com.weltavel.appmarket.request

import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.bean.AppDetailsEntity
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppPackageListEntity
import com.weltavel.appmarket.bean.ClassifyEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRequestTest {
    private lateinit var server: MarketServer

    @Before
    fun start() {
        server = AppRunner.startServer()
    }

    @After
    fun stop() = server.stop()

    /** Subscribes as the screens do: the envelope through ResponseHandler, "ok:" Data or "error:" message. */
    private fun load(request: Observable<String>): String {
        var result = ""
        val callback = object : ResultCallback<String> {
            override fun onSucceed(succeed: String?) { result = "ok:$succeed" }
            override fun onError(error: String) { result = "error:$error" }
        }
        // ioToMain delivers results on the main thread, which is why load must run the looper
        // before reading result.
        request.compose(SchedulerUtils.ioToMain()).subscribeBy(onNext = { ResponseHandler.handleResponse(it, callback) },
                onError = { ResponseHandler.handleError(it, object : ErrorCodeCallback {
                    override fun onError(code: Int, message: String) { result = "failed:$code" }
                }) })
        // Ends once any of the three outcomes has been written to result.
        AppRunner.runUntil { result.isNotEmpty() }
        return result
    }

    /**
     * Parsing only makes sense for an "ok:" result. removePrefix leaves any other text unchanged.
     */
    private fun apps(request: Observable<String>) =
            GsonUtils.getPersons(load(request).removePrefix("ok:"), AppEntity::class.java)!!.map { it.AppTitle }

    @Test
    fun appListByKeywordAndPage() {
        // With a page size of 2 and keyword 乐, page 1 holds the first two matches and page 2 the
        // third.
        assertEquals(listOf("开心消消乐", "欢乐斗地主"), apps(AppRequest().getAppList(2, 1, "乐")))
        assertEquals(listOf("轻听音乐"), apps(AppRequest().getAppList(2, 2, "乐")))
        // Searches category code "Application" for 手电, with page size 10 on page 1.
        assertEquals(listOf("手电筒"), apps(AppRequest().getAppListByCategoryCode(10, 1, 0, 0, "Application", "手电")))
    }

    @Test
    fun appDetailAndAnUnknownIdReachingTheErrorPath() {
        val detail = GsonUtils.getPerson(load(AppRequest().getAppDetail(201)).removePrefix("ok:"), AppDetailsEntity::class.java)!!
        assertEquals("极速视频", detail.APP!!.AppTitle)
        // AppImages is a "|"-separated list, and every entry must be a URL under the server's base
        // plus "/files/".
        assertTrue(detail.AppInfo!!.AppImages.split("|").all { it.startsWith(server.baseUrl() + "/files/") })
        // An unknown id comes back through the error path, with the server's Data text as the
        // message.
        assertEquals("error:未找到该应用", load(AppRequest().getAppDetail(999)))
    }

    @Test
    fun categorySonListAndPackageByCode() {
        // single() requires exactly one top category for "Game", and its child ids must be 11, 12
        // and 13.
        val top = GsonUtils.getPersons(load(AppRequest().getAppCategorySonList("Game")).removePrefix("ok:"), ClassifyEntity::class.java)!!.single()
        assertEquals("游戏", top.getAPPCategory().getAPPCategoryName())
        assertEquals(listOf(11, 12, 13), top.getSonAppCategory().map { it.getAPPCategoryID() })
        // The package code is passed as written, trailing space included, and must still return
        // 休闲游戏 with apps 101 and 105.
        val pkg = GsonUtils.getPerson(load(AppRequest().getAppPackageDetailByPackageCode("GameCasual ")).removePrefix("ok:"),
                AppPackageListEntity::class.java)!!
        assertEquals("休闲游戏", pkg.AppPackage!!.APPPackageName)
        assertEquals(listOf(101, 105), pkg.AppList.map { it.AppID })
    }
}
