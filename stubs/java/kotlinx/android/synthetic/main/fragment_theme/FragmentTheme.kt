// Stand-in for the retired Kotlin Android Extensions plugin: the views of layout fragment_theme that its screen uses.
package kotlinx.android.synthetic.main.fragment_theme

import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.weltavel.appmarket.R

/**
 * These are nullable like the plugin's properties, but every read searches the view again instead
 * of using the plugin's cache.
 */
val Fragment.et_titleBar_search: EditText? get() = view?.findViewById(R.id.et_titleBar_search)
val Fragment.rv_theme_option: RecyclerView? get() = view?.findViewById(R.id.rv_theme_option)
val Fragment.rv_theme_app_list: RecyclerView? get() = view?.findViewById(R.id.rv_theme_app_list)
val Fragment.cv_theme_app: CardView? get() = view?.findViewById(R.id.cv_theme_app)
val Fragment.rv_theme_app: RecyclerView? get() = view?.findViewById(R.id.rv_theme_app)
val Fragment.include_empty: View? get() = view?.findViewById(R.id.include_empty)
val Fragment.iv_empty_img: ImageView? get() = view?.findViewById(R.id.iv_empty_img)
val Fragment.tv_empty_title: TextView? get() = view?.findViewById(R.id.tv_empty_title)
val Fragment.tv_empty_content: TextView? get() = view?.findViewById(R.id.tv_empty_content)
