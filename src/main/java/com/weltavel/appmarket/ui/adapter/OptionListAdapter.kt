/*
 * Binds a flat list of options from one layout, each with an icon resource, a title and a content
 * line, and hides the divider under the last row.
 */
package com.weltavel.appmarket.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.common.CommonInfoEntity

/**
 * 选项列表适配器
 */
class OptionListAdapter(context: Context, list : MutableList<CommonInfoEntity>) : BaseQuickAdapter<CommonInfoEntity, com.chad.library.adapter.base.BaseViewHolder>(R.layout.item_option_list, list) {


    /** 上下文对象 */
    var context: Context = context


    /**
     * 实现显示数据
     */
    override fun convert(helper: com.chad.library.adapter.base.BaseViewHolder, item: CommonInfoEntity) {
        bindOption(helper, item)
    }


    protected fun bindOption(helper: com.chad.library.adapter.base.BaseViewHolder, item: CommonInfoEntity) {
        // 获取当前位置
        val layoutPosition = helper.layoutPosition
        // 获取视图
        val imgView = helper.getView<ImageView>(R.id.iv_option_img)
        imgView?.setImageResource(item.icon)
        helper.setText(R.id.tv_option_title, item.title).setText(R.id.tv_option_content, item.content)

        // 最后一条的情况
        val endLineView = helper.getView<View>(R.id.v_option_line)
        // itemCount is read at bind time, so with four options only position 3 hides its divider.
        // Both branches set visibility because rows are recycled.
        if(layoutPosition == itemCount - 1) {
            endLineView?.visibility = View.GONE
        } else {
            endLineView?.visibility = View.VISIBLE
        }
    }
}
