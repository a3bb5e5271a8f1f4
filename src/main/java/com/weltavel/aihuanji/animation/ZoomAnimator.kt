/*
 * Raises and enlarges a view over 200 ms, then brings it back to rest, animating scaleX, scaleY
 * and translationY together with the pivot at the bottom centre. zoomOut undoes zoomIn only when
 * given the same scale, and it does nothing while translationY is already 0.
 */
package com.weltavel.aihuanji.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

class ZoomAnimator {

    companion object {

        fun zoomIn(view: View, dist: Float, scale: Float) {
            // A pivot at the bottom centre keeps the bottom edge anchored. With scale 1.2 and dist
            // 40, the view grows 20% upward and to both sides while its bottom moves up 40 px.
            view.pivotY = view.height.toFloat()
            view.pivotX = (view.width / 2).toFloat()

            val set = AnimatorSet()
            val animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale)
            val animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale)
            val animator = ObjectAnimator.ofFloat(view, "translationY", 0.0f, -dist)

            set.play(animator).with(animatorX).with(animatorY)
            set.duration = 200
            set.start()
        }

        fun zoomOut(view: View, scale: Float) {
            view.run {
                // A translationY of 0 counts as not zoomed, so nothing animates. Scaling restarts
                // from the scale argument, not from the current scaleX, so callers pass the scale
                // used for zoomIn.
                if (translationY == 0f) {
                    return
                }
                pivotY = height.toFloat()
                pivotX = (width / 2).toFloat()

                val set = AnimatorSet()
                val animatorX = ObjectAnimator.ofFloat(this, "scaleX", scale, 1.0f)
                val animatorY = ObjectAnimator.ofFloat(this, "scaleY", scale, 1.0f)
                val animator = ObjectAnimator.ofFloat(this, "translationY", translationY, 0.0f)

                set.play(animator).with(animatorX).with(animatorY)
                set.duration = 200
                set.start()
            }
        }
    }
}
