/*
 * Walks the app as a user would and records each screen. show prints the screen's visible texts
 * and saves a numbered PNG, so the pictures sort in visit order. At 360×640 dp xhdpi, each window
 * picture is 720×1280 px. Fixed run times give the app's threads time to fetch from the server
 * before a screen is read. nextStarted drains started intents past any bridge activity, and an
 * intent with no component also passes its filter.
 */
package com.weltavel.appmarket

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start: the server stand-in, then the app from its launcher icon: Launch, Main's Home
 * tab, each other tab as a user taps it, and the dialogs shown. Prints each screen and saves a
 * picture of it under target/screens/. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * Numbers the pictures in visit order as two digits, so 1 becomes 01.
     */
    private var screen = 1

    @Test
    fun start() {
        val server = AppRunner.startServer()
        println("server stand-in at ${server.baseUrl()}")
        val launch = AppRunner.launch()
        AppRunner.run(1000)
        show(launch, launch.window.decorView)
        // Waits up to 6 s for Launch to finish itself before following the activity it started.
        AppRunner.runUntil(6000) { launch.isFinishing }
        val main = AppRunner.start(nextStarted()!!)
        AppRunner.run(3000)
        show(main, main.window.decorView, "Home")
        // Each dialog still showing over Main gets its own picture, named after its class.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { show(main, it.window!!.decorView, it.javaClass.simpleName) }
        val tabs = main.findViewById<ViewGroup>(R.id.alphaIndicator)
        for ((i, tab) in listOf("Game", "Application", "User").withIndex()) {
            // Child i + 1 of the indicator is the tab named at position i in the list, so child 0
            // is left for Home.
            tabs.getChildAt(i + 1).performClick()
            AppRunner.run(2000)
            show(main, main.window.decorView, tab)
        }
        server.stop()
    }

    private fun show(activity: Activity, root: View, part: String = "") {
        val name = activity.javaClass.simpleName + if (part.isEmpty()) "" else "-$part"
        println("screen $screen: $name: " + screenTexts(root).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(screen++, name)).apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: $file")
    }

    companion object {
        /** The texts (or hints) a user sees on the screen, top to bottom: pages scrolled away are left out. */
        fun screenTexts(root: View): List<String> {
            val texts = ArrayList<String>()
            fun walk(v: View) {
                // A view with no visible rect on screen, such as a page scrolled off, is skipped
                // along with its children.
                if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return
                // A blank text falls back to the hint, so empty fields show what they ask for.
                if (v is TextView) (if (v.text.isNotBlank()) v.text else v.hint)?.let { if (it.isNotBlank()) texts.add(it.toString().trim()) }
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return texts
        }

        /** The next activity the app started, passing AndPermission's bridge (nothing answers it here). */
        fun nextStarted(): Intent? = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className?.endsWith("BridgeActivity") != true }
    }
}
