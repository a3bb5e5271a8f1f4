/*
 * Exercises the keyboard resizers and ZoomAnimator on real activities. A Content view cuts the
 * bottom of its visible frame as a shown keyboard would. layoutWith fires a global layout so the
 * resizer's listener recomputes, then returns the height the resizer wrote into the layout params.
 */
package com.weltavel.aihuanji

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.weltavel.aihuanji.animation.ZoomAnimator
import com.weltavel.aihuanji.commonres.utils.keyboard.SoftKeyboardResizer
import com.weltavel.aihuanji.commonres.utils.keyboard.StatusBarKeyboardResizer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The commonres classes no screen calls, used as a library would be. */
@RunWith(RobolectricTestRunner::class)
class CommonresLibraryTest {
    /** Content whose visible frame ends at [visibleBottom] (a shown keyboard), or the window's own when -1. */
    class Content(context: Context) : FrameLayout(context) {
        var visibleBottom = -1
        override fun getWindowVisibleDisplayFrame(outRect: Rect) {
            super.getWindowVisibleDisplayFrame(outRect)
            // Only the bottom moves; the top and sides stay the window's, so the rest of the
            // resizers' arithmetic is unchanged.
            if (visibleBottom >= 0) outRect.bottom = visibleBottom
        }
    }

    private fun activityWithContent(): Pair<Activity, Content> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = Content(activity)
        activity.setContentView(content)
        shadowOf(Looper.getMainLooper()).idle()
        return activity to content
    }

    private fun layoutWith(content: Content, visibleBottom: Int): Int {
        content.visibleBottom = visibleBottom
        // Dispatching the global layout directly runs the resizers without waiting for a real
        // layout pass.
        content.viewTreeObserver.dispatchOnGlobalLayout()
        return content.layoutParams.height
    }

    @Test
    fun keyboardResizersFitTheContentAboveTheKeyboard() {
        var (activity, content) = activityWithContent()
        SoftKeyboardResizer.assistActivity(activity)
        val root = content.rootView.height
        val frame = Rect().also { content.getWindowVisibleDisplayFrame(it) }
        val decorTop = Rect().also { activity.window.decorView.getWindowVisibleDisplayFrame(it) }.top
        // With the keyboard reaching mid-screen, the height is that bottom less the frame top plus
        // the decor's top. For example, root 1280, frame top 50 and decor top 50 give 640.
        assertEquals(root / 2 - frame.top + decorTop, layoutWith(content, root / 2))
        assertEquals(root, layoutWith(content, -1))

        activityWithContent().let { activity = it.first; content = it.second }
        StatusBarKeyboardResizer.assistActivity(activity)
        // The height before any keyboard, which this resizer must give back once the keyboard is
        // gone.
        val full = content.height
        val statusBar = activity.resources.getDimensionPixelSize(activity.resources.getIdentifier("status_bar_height", "dimen", "android"))
        assertEquals(full, layoutWith(content, -1))
        // The same arithmetic, with the status bar height in place of the decor's top.
        assertEquals(root / 2 - frame.top + statusBar, layoutWith(content, root / 2))
        assertEquals(full, layoutWith(content, -1))
    }

    @Test
    fun zoomAnimatorLiftsAndScalesAViewFromItsBaseAndBack() {
        val view = View(Robolectric.buildActivity(Activity::class.java).setup().get())
        view.layout(0, 0, 100, 40)
        ZoomAnimator.zoomIn(view, 20f, 1.5f)
        // 400 ms of looper time lets the animation reach its end values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // The pivot sits at the middle of the bottom edge (100/2, 40); the view is scaled by 1.5
        // and lifted by the 20 px given.
        assertEquals(listOf(50f, 40f, 1.5f, 1.5f, -20f), listOf(view.pivotX, view.pivotY, view.scaleX, view.scaleY, view.translationY))
        ZoomAnimator.zoomOut(view, 1.5f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(listOf(1f, 1f, 0f), listOf(view.scaleX, view.scaleY, view.translationY))
    }
}
