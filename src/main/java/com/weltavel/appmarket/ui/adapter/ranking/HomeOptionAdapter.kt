/*
 * Binds each OptionEntity to item_home_option_item: its icon goes onto iv_home_option_img as an
 * image resource and its title becomes the text of tv_home_option_text.
 */
package com.weltavel.appmarket.ui.adapter.ranking

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.common.OptionEntity

class HomeOptionAdapter : BaseQuickAdapter<OptionEntity, BaseViewHolder> {

    var context: Context

    constructor(context: Context,data: List<OptionEntity>):super(R.layout.item_home_option_item,data){
        this.context = context
    }


    override fun convert(helper: BaseViewHolder, item: OptionEntity) {
        val ivIcon = helper.getView<ImageView>(R.id.iv_home_option_img)
        ivIcon?.let {
            // icon is used as a drawable resource id; the call is skipped only when the image view
            // is absent.
            it.setImageResource(item.icon)
        }

        helper.setText(R.id.tv_home_option_text, item.title)

    }

}
