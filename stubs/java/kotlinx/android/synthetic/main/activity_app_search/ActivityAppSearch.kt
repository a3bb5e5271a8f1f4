// Stand-in for the retired Kotlin Android Extensions plugin: the views of layout activity_app_search that its screen uses.
package kotlinx.android.synthetic.main.activity_app_search

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weltavel.appmarket.R

val Activity.iv_titleBar_left: ImageView? get() = findViewById(R.id.iv_titleBar_left)
/**
 * This property is declared non-null, so it throws when the view is absent, where the plugin's
 * property gave null.
 */
val Activity.et_titleBar_search: EditText get() = findViewById(R.id.et_titleBar_search)
val Activity.tv_titleBar_cancel: TextView? get() = findViewById(R.id.tv_titleBar_cancel)
val Activity.ll_titleBar_right_option: LinearLayout? get() = findViewById(R.id.ll_titleBar_right_option)
