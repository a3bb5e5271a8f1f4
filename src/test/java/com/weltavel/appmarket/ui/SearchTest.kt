/*
 * Checks AppSearchActivity against MarketServer under Robolectric. The checks cover results and
 * the others-downloaded list, the no-result view with its guess list, and search history kept in
 * the SearchHistory preferences. open seeds the history before the screen starts, so the screen
 * reads that history on start. Searches are started by the title bar's right option, by a history
 * tag tap or by typing into the search box. The history is then checked as the JSON string array
 * the screen writes back.
 */
package com.weltavel.appmarket.ui

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.R
import com.weltavel.appmarket.ui.activity.AppSearchActivity
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import marketserver.MarketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AppSearchActivity opened as Main's search box opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var server: MarketServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val history get() = app.getSharedPreferences("SearchHistory", 0)

    @Before fun setUp() { server = AppRunner.startServer() }
    @After fun tearDown() { server.stop() }

    private fun open(text: String, saved: String? = null): AppSearchActivity {
        // commit writes the seeded history synchronously, so it is stored before the activity
        // reads it on start.
        saved?.let { history.edit().putString("json", it).commit() }
        val a = AppRunner.start(Intent(app, AppSearchActivity::class.java).putExtra("SearchText", text)) as AppSearchActivity
        // The 500 ms lets the screen finish the work it starts on open before any check runs.
        AppRunner.run(500)
        return a
    }

    /**
     * isShown is false when the view or any ancestor is not visible. A view missing from the
     * layout also counts as not shown.
     */
    private fun shown(a: AppSearchActivity, id: Int) = a.findViewById<View>(id)?.isShown == true
    private fun texts(a: AppSearchActivity, id: Int) = AppRunner.visibleTexts(a.findViewById(id))

    @Test fun searchWithResultsShowsThemAndRecordsTheWords() {
        val a = open("消消乐")
        assertEquals("消消乐", a.findViewById<EditText>(R.id.et_titleBar_search).text.toString())
        a.findViewById<View>(R.id.ll_titleBar_right_option).performClick()
        assertTrue(AppRunner.runUntil { shown(a, R.id.cv_apk_list) && shown(a, R.id.cv_download_list) })
        // The last list request's keyWords field carries the text the user searched.
        assertEquals("消消乐", server.posted("GetAppList").last()["keyWords"])
        assertTrue(texts(a, R.id.rv_select_list).contains("开心消消乐"))
        // A search with results stores its words as a one-element JSON array.
        assertEquals("[\"消消乐\"]", history.getString("json", ""))
        a.findViewById<RecyclerView>(R.id.rv_select_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(AppDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(101, details.getIntExtra("id", 0))
    }

    @Test fun searchWithNoneShowsNoSearchWithItsGuessList() {
        val a = open("")
        a.findViewById<EditText>(R.id.et_titleBar_search).setText("zzz")
        assertTrue(AppRunner.runUntil { shown(a, R.id.rv_guess) })
        val seen = AppRunner.visibleTexts(a.window.decorView)
        assertTrue(seen.containsAll(listOf("没有找到相关应用", "400-000-0000", "猜你喜欢", "极速视频")))
        assertFalse(shown(a, R.id.cv_apk_list))
        // A search with no results writes nothing, so the key still reads as unset.
        assertEquals("", history.getString("json", ""))
    }

    @Test fun aHistoryTapSearchesAgain() {
        val a = open("", "[\"跑酷\",\"音乐\"]")
        assertEquals(listOf("跑酷", "音乐"), texts(a, R.id.tcl_history_tag))
        a.findViewById<ViewGroup>(R.id.tcl_history_tag).getChildAt(1).performClick()
        assertTrue(AppRunner.runUntil { shown(a, R.id.cv_apk_list) })
        assertEquals("音乐", a.findViewById<EditText>(R.id.et_titleBar_search).text.toString())
        assertTrue(texts(a, R.id.rv_select_list).contains("轻听音乐"))
        // Tapping a history word searches it again and moves it to the front of the stored list.
        assertEquals("[\"音乐\",\"跑酷\"]", history.getString("json", ""))
    }

    @Test fun clearingTheHistoryEmptiesIt_andAnEmptySearchAddsNothing() {
        val a = open("", "[\"跑酷\",\"音乐\"]")
        a.findViewById<View>(R.id.tv_clear).performClick()
        assertEquals(emptyList<String>(), texts(a, R.id.tcl_history_tag))
        assertEquals("[]", history.getString("json", ""))
        // Searching with an empty box leaves the cleared history at an empty array and adds no
        // tag.
        a.findViewById<View>(R.id.ll_titleBar_right_option).performClick()
        AppRunner.run(1500)
        assertTrue(shown(a, R.id.tcl_history_tag))
        assertEquals(0, a.findViewById<ViewGroup>(R.id.tcl_history_tag).childCount)
        assertEquals("[]", history.getString("json", ""))
    }

    /** Mend: the "others also downloaded" card follows the new first result, not the first search's. */
    @Test fun aNewSearchRebindsTheOthersDownloadedList() {
        val a = open("消消乐")
        a.findViewById<View>(R.id.ll_titleBar_right_option).performClick()
        assertTrue(AppRunner.runUntil { shown(a, R.id.cv_download_list) })
        assertTrue(texts(a, R.id.rv_download_list).contains("轻听音乐"))
        // Setting the text alone starts the new search; no button is tapped before the waits
        // below.
        a.findViewById<EditText>(R.id.et_titleBar_search).setText("音乐")
        assertTrue(AppRunner.runUntil { texts(a, R.id.rv_select_list).contains("轻听音乐") })
        assertTrue(AppRunner.runUntil { texts(a, R.id.rv_download_list).contains("开心消消乐") })
        assertFalse(texts(a, R.id.rv_download_list).contains("轻听音乐"))
    }
}
