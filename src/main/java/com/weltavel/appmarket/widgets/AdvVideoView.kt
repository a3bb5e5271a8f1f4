/*
 * Video view that fills all the space its parent offers and plays a URI on a loop through the
 * shared LoopOnPreparedListener.
 */
package com.weltavel.appmarket.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

class AdvVideoView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : VideoView(context, attrs, defStyleAttr) {

    // Fill the whole measured area, ignoring the video's own aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Under an UNSPECIFIED spec, getDefaultSize returns the 0 passed here, so that dimension
        // measures zero.
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec))
    }

    fun playVideo(uri: Uri) {
        setVideoURI(uri)
        start()
        setOnPreparedListener(LoopOnPreparedListener)
    }
}
