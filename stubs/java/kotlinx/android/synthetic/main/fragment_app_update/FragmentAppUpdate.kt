// Stand-in for the retired Kotlin Android Extensions plugin: the views of layout fragment_app_update that its screen uses.
package kotlinx.android.synthetic.main.fragment_app_update

import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.weltavel.appmarket.R

/**
 * view!! throws before the fragment has a view, where the plugin returned null; every read also
 * calls findViewById again instead of using a cache.
 */
val Fragment.cv_update_list: CardView get() = view!!.findViewById(R.id.cv_update_list)
val Fragment.rv_update_list: RecyclerView? get() = view?.findViewById(R.id.rv_update_list)
val Fragment.rl_app_update: RelativeLayout? get() = view?.findViewById(R.id.rl_app_update)
val Fragment.tv_update: TextView? get() = view?.findViewById(R.id.tv_update)
val Fragment.cv_empty: CardView? get() = view?.findViewById(R.id.cv_empty)
val Fragment.include_empty: View? get() = view?.findViewById(R.id.include_empty)
val Fragment.tv_empty_title: TextView? get() = view?.findViewById(R.id.tv_empty_title)
val Fragment.cv_guess: CardView get() = view!!.findViewById(R.id.cv_guess)
val Fragment.rv_guess: RecyclerView? get() = view?.findViewById(R.id.rv_guess)
