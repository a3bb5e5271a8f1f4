// Stand-in for the retired Kotlin Android Extensions plugin: the views of layout activity_main that its screen uses.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.weltavel.appmarket.R
import com.weltavel.appmarket.widgets.alphatabs.AlphaTabsIndicator
import com.weltavel.appmarket.widgets.textview.MaterialBadgeTextView

/**
 * Every read calls findViewById again, unlike the plugin, which caches views; viewpager and
 * iv_main_advert_img are declared non-null and throw when absent, where the plugin gave null.
 */
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.alphaIndicator: AlphaTabsIndicator? get() = findViewById(R.id.alphaIndicator)
val Activity.v_titleBar_bg: View? get() = findViewById(R.id.v_titleBar_bg)
val Activity.et_titleBar_search: EditText? get() = findViewById(R.id.et_titleBar_search)
val Activity.rl_downloadCenter: RelativeLayout? get() = findViewById(R.id.rl_downloadCenter)
val Activity.iv_titleBar_downloadCenter: ImageView? get() = findViewById(R.id.iv_titleBar_downloadCenter)
val Activity.mbtv_badge_download: MaterialBadgeTextView? get() = findViewById(R.id.mbtv_badge_download)
val Activity.ll_main_advert: LinearLayout? get() = findViewById(R.id.ll_main_advert)
val Activity.iv_main_advert_img: ImageView get() = findViewById(R.id.iv_main_advert_img)
val Activity.iv_main_advert_close: ImageView? get() = findViewById(R.id.iv_main_advert_close)
