package com.weltavel.appmarket.utils

import android.content.Context
import android.content.res.Resources

/**
 * dp to px with the context's display density.
 */
object DensityUtils {
    fun dip2px(context: Context?, dpValue: Float): Int {
        val scale = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
