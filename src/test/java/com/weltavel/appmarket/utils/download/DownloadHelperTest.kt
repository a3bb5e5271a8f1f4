/*
 * DownloadHelper is checked both ways: refreshButton paints a DownloadProgressButton from a task's
 * state, and observableButton ties a button to bus events for the task's package. The second test
 * binds one button to one task and then another, and destroys the hosting screen. Only the newer
 * task may move the button, and only until the screen is gone.
 */
package com.weltavel.appmarket.utils.download

import com.weltavel.appmarket.AppRunner
import com.weltavel.appmarket.examples.FragmentHost
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.widgets.button.DownloadProgressButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadHelperTest {
    @Test
    fun buttonRefreshShowsTheTextStateAndProgressOfTheTaskState() {
        val button = DownloadProgressButton(RuntimeEnvironment.getApplication())
        // 30 of 120 bytes is 25%, the progress expected while downloading and while paused.
        val task = DownloadTaskEntity().apply { packName = "com.example.game.runner"; downloadSoFarBytes = 30; downloadTotalBytes = 120 }
        fun refresh(type: Int): String {
            task.downloadType = type
            DownloadHelper.refreshButton(task, button)
            return "${button.currentText} ${button.state} ${button.progress}"
        }
        assertEquals(listOf("下载 4 0.0", "25% 1 25.0", "继续 2 25.0", "重试 0 100.0", "安装 3 100.0", "运行 1 100.0", "更新 4 0.0"),
                listOf(10, 17, 14, 16, 18, 19, 21).map { refresh(it) })

        // as the download manager reports it: a bus event for the task's package
        DownloadHelper.observableButton(task, button)
        // The wait lets the subscription settle before the first event is sent.
        AppRunner.run(300)
        RxBus.getBus().send(DownloadTaskEntity().apply { packName = task.packName; downloadType = 17; downloadSoFarBytes = 90; downloadTotalBytes = 120 })
        // 90 of 120 bytes is 75%, and the event's type 17 is also copied onto the observed task,
        // which refresh last left at 21.
        AppRunner.runUntil { button.currentText == "75%" }
        assertEquals(75f, button.progress)
        assertEquals(17, task.downloadType)
    }

    @Test
    fun aReboundButtonFollowsOnlyItsNewTaskUntilItsScreenIsDestroyed() {
        val screen = Robolectric.buildActivity(FragmentHost::class.java).setup()
        val button = DownloadProgressButton(screen.get())
        val (a, b) = listOf("com.example.game.runner", "com.example.game.match").map { DownloadTaskEntity().apply { packName = it; downloadType = 10 } }
        DownloadHelper.observableButton(a, button)
        DownloadHelper.observableButton(b, button)
        // The refresh shows b's type 10 download label, the baseline for the checks that follow.
        DownloadHelper.refreshButton(b, button)
        AppRunner.run(300)
        fun progress(task: DownloadTaskEntity, soFar: Long) {
            RxBus.getBus().send(DownloadTaskEntity().apply { packName = task.packName; downloadType = 17; downloadSoFarBytes = soFar; downloadTotalBytes = 100 })
            AppRunner.run(200)
        }
        progress(a, 30)
        // Progress for a leaves the button unchanged, because it now follows b.
        assertEquals("下载", button.currentText)
        progress(b, 40)
        assertEquals("40%", button.currentText)
        screen.pause().stop().destroy()
        progress(b, 60)
        // Once the screen is destroyed, b's progress of 60 no longer reaches the button, which
        // stays at 40%.
        assertEquals("40%", button.currentText)
    }
}
