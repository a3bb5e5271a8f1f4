/*
 * Shared helpers for driving the app under Robolectric. Starting a server sets system properties,
 * which must be in place before the app is launched. launch and start build activities from
 * intents. run and runUntil advance the main looper while sleeping, so background threads can
 * progress. The readers turn a screen into its texts or a PNG.
 */
package com.weltavel.appmarket

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import marketserver.MarketServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/**
 * Runs the app as a phone would under Robolectric: the server stand-in on this machine, the launcher
 * intent, a clock that runs while the app's own threads talk to the server, and the activities the
 * app starts, each brought up in turn. Also reads what a screen shows and saves a picture of it.
 */
object AppRunner {
    /** Starts the server stand-in and points the app (and the device backend) at it. */
    fun startServer(): MarketServer {
        val server = MarketServer.start(0)
        // Both properties get the same base URL, so app requests and device requests reach one
        // server.
        System.setProperty("appmarket.server", server.baseUrl())
        System.setProperty("device.server", server.baseUrl())
        return server
    }

    /** A server on this machine that answers every request with [body]; the app is pointed at it. */
    fun startServerAnswering(body: String): HttpServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path on the server gets the same 200 reply.
        http.createContext("/") { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
        }
        http.start()
        // Only appmarket.server is changed here; device.server keeps whatever value it held.
        System.setProperty("appmarket.server", "http://127.0.0.1:${http.address.port}")
        return http
    }

    /** The activity the launcher icon opens. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    fun start(intent: Intent): Activity {
        // The intent must name an explicit component. Its class is looked up, and the activity is
        // taken through create, start and resume.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Lets [millis] of phone time pass, in steps, giving background work real time to finish. */
    fun run(millis: Long, step: Long = 50) {
        var left = millis
        while (left > 0) {
            Thread.sleep(step / 2)
            // Each step sleeps for half its length in real time, then advances the looper by the
            // step or by what remains, so run(120) idles 50, 50 and then 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(step, left)))
            left -= step
        }
    }

    /** Runs until [done] holds, at most [millis]. */
    fun runUntil(millis: Long = 10000, done: () -> Boolean): Boolean {
        var left = millis
        while (left > 0) {
            // done is checked before each 50 ms slice and once more after the time is up, so the
            // default allows 200 slices.
            if (done()) return true
            run(50)
            left -= 50
        }
        return done()
    }

    /** Brings up the activity the app started last, or null when it started none. */
    fun followStarted(): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        // The started intent is consumed either way; an implicit one gives null and is not
        // started.
        return if (intent.component != null) start(intent) else null
    }

    /** The texts a user sees on [view], top to bottom. */
    fun visibleTexts(view: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // A hidden view's whole subtree is skipped. Texts come in tree order, trimmed, with
            // blanks left out.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return texts
    }

    fun describe(activity: Activity): String =
            activity.javaClass.simpleName + ": " + visibleTexts(activity.window.decorView).joinToString(" | ")

    /** Saves what [activity] shows as target/screens/[name].png. */
    fun snapshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // At least 1×1, because a view not yet laid out has zero size and createBitmap rejects
        // that.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
