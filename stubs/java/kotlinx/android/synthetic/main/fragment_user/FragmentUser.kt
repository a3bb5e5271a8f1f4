// Stand-in for the retired Kotlin Android Extensions plugin: the views of layout fragment_user that its screen uses.
package kotlinx.android.synthetic.main.fragment_user

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.weltavel.appmarket.R

val Fragment.cl_update_app: View? get() = view?.findViewById(R.id.cl_update_app)
/**
 * view!! throws when the fragment has no view, where the plugin's property returned null.
 */
val Fragment.iv_app_img1: ImageView get() = view!!.findViewById(R.id.iv_app_img1)
val Fragment.iv_app_img2: ImageView get() = view!!.findViewById(R.id.iv_app_img2)
val Fragment.iv_app_img3: ImageView get() = view!!.findViewById(R.id.iv_app_img3)
val Fragment.tv_option_content: TextView? get() = view?.findViewById(R.id.tv_option_content)
val Fragment.rv_user_option: RecyclerView? get() = view?.findViewById(R.id.rv_user_option)
val Fragment.rv_user_setting: RecyclerView? get() = view?.findViewById(R.id.rv_user_setting)
