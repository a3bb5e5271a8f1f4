// Stand-in for the retired Kotlin Android Extensions plugin: the views of layout activity_info that its screen uses.
package kotlinx.android.synthetic.main.activity_info

import android.app.Activity
import android.widget.TextView
import com.weltavel.appmarket.R

/**
 * Every read calls findViewById again, unlike the plugin, which caches each view.
 */
val Activity.tv_info: TextView? get() = findViewById(R.id.tv_info)
