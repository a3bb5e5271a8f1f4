package com.weltavel.aihuanji.commonres.widgets.decoration

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spacing for a linear list, in px: [space] between items, [start] before the first and [end]
 * after the last, along the list's orientation.
 */
class SpaceItemDecoration(private val space: Int, private val start: Int, private val end: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val lead = if (position == 0) start else 0
        val trail = if (position == state.itemCount - 1) end else space
        val manager = parent.layoutManager
        if (manager is LinearLayoutManager && manager.orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(lead, 0, trail, 0)
        } else {
            outRect.set(0, lead, 0, trail)
        }
    }
}

/** The same spacing under the names other screens import. */
typealias SpacesItemDecoration = SpaceItemDecoration
typealias LinearSpaceItemDecoration = SpaceItemDecoration
