// Stand-in for the retired Kotlin Android Extensions plugin: the views of layout fragment_ranking_app_list that its screen uses.
package kotlinx.android.synthetic.main.fragment_ranking_app_list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.weltavel.appmarket.R
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

val Fragment.recyclerView: RecyclerView? get() = view?.findViewById(R.id.recyclerView)
/**
 * Properties that use view!! throw when the fragment has no view yet or the id is absent, where
 * the plugin's properties returned null; no property here caches its view.
 */
val Fragment.include_empty: View get() = view!!.findViewById(R.id.include_empty)
val Fragment.iv_img_first: ImageView get() = view!!.findViewById(R.id.iv_img_first)
val Fragment.iv_img_second: ImageView get() = view!!.findViewById(R.id.iv_img_second)
val Fragment.iv_img_third: ImageView get() = view!!.findViewById(R.id.iv_img_third)
val Fragment.tv_title_first: TextView get() = view!!.findViewById(R.id.tv_title_first)
val Fragment.tv_title_second: TextView get() = view!!.findViewById(R.id.tv_title_second)
val Fragment.tv_title_third: TextView get() = view!!.findViewById(R.id.tv_title_third)
val Fragment.btn_submit_first: DownloadProgressButton get() = view!!.findViewById(R.id.btn_submit_first)
val Fragment.btn_submit_second: DownloadProgressButton get() = view!!.findViewById(R.id.btn_submit_second)
val Fragment.btn_submit_third: DownloadProgressButton get() = view!!.findViewById(R.id.btn_submit_third)
val Fragment.iv_empty_img: ImageView? get() = view?.findViewById(R.id.iv_empty_img)
val Fragment.tv_empty_title: TextView? get() = view?.findViewById(R.id.tv_empty_title)
val Fragment.tv_empty_content: TextView? get() = view?.findViewById(R.id.tv_empty_content)
