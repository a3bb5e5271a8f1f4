/*
 * Loads each string item as an image URL into the row's iv_img view through
 * ImageLoader.showGlideImage, passing the same details placeholder drawable for both of its
 * image-resource arguments.
 */
package com.weltavel.appmarket.ui.adapter.details

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.utils.image.ImageLoader

class AppDetailsImageAdapter(var context: Context, list: List<String>):BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_item_app_details_img,list) {
    override fun convert(helper: BaseViewHolder, item: String) {
        bindImageItem(helper, item)
    }

    /**
     * Called from convert for every bound row, so a recycled holder always gets the new URL; the
     * constructor's context is used here rather than the base adapter's mContext.
     */
    protected fun bindImageItem(helper: BaseViewHolder, item: String) {
        val rImg = helper.getView<ImageView>(R.id.iv_img)
        ImageLoader.showGlideImage(context, item,
                R.drawable.icon_default_image_details, R.drawable.icon_default_image_details, rImg)
    }
}
