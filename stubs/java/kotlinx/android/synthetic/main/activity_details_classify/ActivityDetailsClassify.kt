// Stand-in for the retired Kotlin Android Extensions plugin: the views of layout activity_details_classify that its screen uses.
package kotlinx.android.synthetic.main.activity_details_classify

import android.app.Activity
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.weltavel.appmarket.R

/**
 * Every read calls findViewById again, unlike the plugin, which caches views; the non-null
 * properties throw when a view is absent, where the plugin gave null.
 */
val Activity.iv_titleBar_left: ImageView get() = findViewById(R.id.iv_titleBar_left)
val Activity.tv_titleBar_title: TextView? get() = findViewById(R.id.tv_titleBar_title)
val Activity.tv_titleBar_left: TextView? get() = findViewById(R.id.tv_titleBar_left)
val Activity.iv_titleBar_right_option_search: ImageView? get() = findViewById(R.id.iv_titleBar_right_option_search)
val Activity.iv_titleBar_right_option_download: ImageView? get() = findViewById(R.id.iv_titleBar_right_option_download)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.slidingTabLayout: SlidingTabLayout get() = findViewById(R.id.slidingTabLayout)
