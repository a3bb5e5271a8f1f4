/*
 * Binds each AppEntity into a main-list row. convert forwards to bindAppItem, which hides the
 * row's download button and, for a non-null entity, fills the title, the icon and one line
 * combining download count and file size.
 */
package com.weltavel.appmarket.ui.adapter.apps

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

class MainAppAdapter(private val context: Context, list: ArrayList<AppEntity>) : BaseQuickAdapter<AppEntity, BaseViewHolder>(R.layout.list_item_main_app, list) {

    override fun convert(helper: BaseViewHolder, item: AppEntity?) {
        bindAppItem(helper, item)
    }

    protected fun bindAppItem(helper: BaseViewHolder, entity: AppEntity?) {
        val view = helper.getView<android.widget.ImageView>(R.id.iv_img)

        val btn_submit: DownloadProgressButton = helper.getView(R.id.btn_submit)
        // Hidden before the null check, so every row, including one bound to a null entity, shows
        // no download button.
        btn_submit.visibility = View.GONE

        entity?.run {
            helper.setText(R.id.tv_title, entity.AppTitle)
            ImageLoader.showGlideImageDefault(context, entity.AppICO, view)
            // Joins the formatted download count, the fixed suffix "次下载 | " and the formatted
            // size, with Size widened to Long first.
            helper.setText(R.id.tv_content, AppInstallHelper.formatDownloadCount(entity.DownLoadCount) + "次下载 | " + FileSizeFormatter.formatFileSize(entity.Size.toLong()))
        }
    }
}
