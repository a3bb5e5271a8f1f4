/*
 * Fills each recommendation row from an AppEntity: its AppICO is loaded into iv_img through
 * ImageLoader's default-placeholder call, and its AppTitle is written into tv_appName.
 */
package com.weltavel.appmarket.ui.adapter.details

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.utils.image.ImageLoader

//猜你喜欢  适配器
class AppDetailsRecommendAdapter(var context: Context, list: List<AppEntity>):BaseQuickAdapter<AppEntity, BaseViewHolder>(R.layout.list_item_app_details_recommend,list) {

    override fun convert(helper: BaseViewHolder, item: AppEntity) {
        bindRecommendItem(helper, item)

    }

    /**
     * Runs on every rebind, so both the icon and the title of a recycled holder are overwritten
     * with the current entity's values.
     */
    protected fun bindRecommendItem(helper: BaseViewHolder, item: AppEntity) {
        val rImg = helper.getView<ImageView>(R.id.iv_img)
        ImageLoader.showGlideImageDefault(context, item.AppICO, rImg)

        helper.setText(R.id.tv_appName,item.AppTitle)
    }

}
