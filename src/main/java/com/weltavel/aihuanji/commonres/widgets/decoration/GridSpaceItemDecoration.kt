package com.weltavel.aihuanji.commonres.widgets.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even spacing for a grid of [spanCount] columns, in px: [rowSpacing] between rows and
 * [columnSpacing] between columns; with [includeEdge] also around the outside.
 */
class GridSpaceItemDecoration(private val spanCount: Int, private val rowSpacing: Int, private val columnSpacing: Int,
                              private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = columnSpacing - column * columnSpacing / spanCount
            outRect.right = (column + 1) * columnSpacing / spanCount
            outRect.top = if (position < spanCount) rowSpacing else 0
            outRect.bottom = rowSpacing
        } else {
            outRect.left = column * columnSpacing / spanCount
            outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount
            outRect.top = if (position >= spanCount) rowSpacing else 0
        }
    }
}
