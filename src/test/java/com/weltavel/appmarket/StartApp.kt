package com.weltavel.appmarket

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the server stand-in, then the app from its launcher icon. Prints each screen it
 * reaches and saves a picture of it under target/screens/. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = AppRunner.startServer()
        println("server stand-in at ${server.baseUrl()}")
        var activity = AppRunner.launch()
        var screen = 1
        while (true) {
            AppRunner.run(2000)
            println("screen $screen: " + AppRunner.describe(activity))
            println("  picture: " + AppRunner.snapshot(activity, "%02d-%s".format(screen++, activity.javaClass.simpleName)))
            activity = AppRunner.runUntil(6000) { activity.isFinishing }.let { AppRunner.followStarted() } ?: break
        }
        server.stop()
    }
}
