/*
 * FragmentHost is a minimal BaseActivity with an empty layout that the examples use to hold a
 * dialog or a fragment. host grants the permissions the fragment checks, builds the activity, and
 * attaches the fragment synchronously over the content view. The example runs MainFragment and
 * prints its visible texts. It then prints the screen opened by the download entrance, and the one
 * opened after five taps on the title. Finally it prints what the server received under "Mapping"
 * and the recommend titles AdvertManager holds.
 */
package com.weltavel.appmarket.examples

import android.Manifest
import android.support.v4.app.Fragment
import android.view.View
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.R
import com.weltavel.appmarket.ui.fragment.main.MainFragment
import com.weltavel.appmarket.utils.AdvertManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A plain screen of the app's base class that hosts one fragment (MainFragment needs a BaseActivity host). */
class FragmentHost : BaseActivity() {
    override fun layoutId() = R.layout.include_empty
    override fun initData() {}
    /**
     * Hides the empty-state view so it does not show behind the hosted fragment. The safe call
     * skips this when the layout lacks that id.
     */
    override fun initView() { findViewById<View>(R.id.include_empty)?.visibility = View.GONE }
    override fun initListener() {}
    override fun loadData() {}

    companion object {
        fun host(fragment: Fragment): FragmentHost {
            // Granted before the activity is built, so permission checks made during setup and
            // fragment creation succeed.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)
            val host = Robolectric.buildActivity(FragmentHost::class.java).setup().get()
            // commitNow attaches the fragment before host returns, so its views can be looked up
            // at once.
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            return host
        }
    }
}

/**
 * MainFragment, which no screen of the app hosts, against the server stand-in: prints what it shows, then
 * taps the download entrance (TaskCenterActivity) and five times the title (InfoActivity). Run with
 * `mvn -B test -Dtest=MainFragmentExample`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainFragmentExample {
    @Test
    fun run() {
        val server = AppRunner.startServer()
        val host = FragmentHost.host(MainFragment.newInstance())
        // Gives the fragment's requests 3000 to reach the server and bind their results before the
        // texts are read.
        AppRunner.run(3000)
        println("MainFragment: " + AppRunner.visibleTexts(host.window.decorView).joinToString(" | "))
        host.findViewById<View>(R.id.rl_downloadEntrance)!!.performClick()
        println(AppRunner.describe(AppRunner.followStarted()!!.also { AppRunner.run(2000) }))
        // The five title taps are done in a row, and only the screen they start is followed.
        repeat(5) { host.findViewById<View>(R.id.tv_titleBar_title)!!.performClick() }
        println(AppRunner.describe(AppRunner.followStarted()!!))
        println("device backend got: " + server.posted("Mapping"))
        println("recommend apps kept for the search page: " + AdvertManager.getRecommendAppList().map { it.AppTitle })
        server.stop()
    }
}
