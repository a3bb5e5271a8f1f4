/*
 * Binds sub-category names into the three-column grid that ClassifyAdapter nests in each category
 * row, and sets each cell's divider visibility from its position.
 */
package com.weltavel.appmarket.ui.adapter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.ClassifyEntity

class SonCategoryAdapter(private val context: Context, list: ArrayList<ClassifyEntity.SonAppCategoryBean>) : BaseQuickAdapter<ClassifyEntity.SonAppCategoryBean, BaseViewHolder>(R.layout.item_classify, list) {

    override fun convert(helper: BaseViewHolder?, item: ClassifyEntity.SonAppCategoryBean?) {
        bindSonCategory(helper, item)
    }

    protected fun bindSonCategory(helper: BaseViewHolder?, bean: ClassifyEntity.SonAppCategoryBean?) {
        if (null != helper) {
            helper.setText(R.id.tv, bean?.getAPPCategoryName())
            val view = helper.getView<View>(R.id.view_line)
            val layoutPosition = helper.layoutPosition
            // Hide the divider at the end of each row of three and after the last item
            if ((layoutPosition + 1) % 3 == 0 || layoutPosition == itemCount - 1) {
                // Example: with 7 items, positions 2 and 5 end a row and 6 is the last cell, so
                // those three hide the divider and the other four show it.
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
            }
        } else {
            // Binding without a holder fails at once with a NullPointerException.
            throw NullPointerException()
        }
    }
}
