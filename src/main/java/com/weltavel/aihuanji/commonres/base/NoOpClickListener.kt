/*
 * Shared click listener that ignores clicks, for buttons needing no action.
 */
package com.weltavel.aihuanji.commonres.base

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
