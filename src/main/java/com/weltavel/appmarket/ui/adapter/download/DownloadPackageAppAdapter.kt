/*
 * Binds package-download rows from AppEntity: an icon through ImageLoader, the title, and the Size
 * field converted to Long and formatted by FileSizeFormatter. The check image is visible in both
 * branches. Installed apps always show the normal circle whatever their Selete value is; only
 * uninstalled apps switch to the pressed circle when Selete is true.
 */
package com.weltavel.appmarket.ui.adapter.download

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.image.ImageLoader

class DownloadPackageAppAdapter(var context: Context, list: List<AppEntity>) : BaseQuickAdapter<AppEntity, BaseViewHolder>(R.layout.list_item_download_package_app, list) {

    override fun convert(helper: BaseViewHolder, item: AppEntity) {
        bindPackageAppItem(helper, item)
    }

    protected fun bindPackageAppItem(helper: BaseViewHolder, item: AppEntity) {
        // 图标id
        val rImg = helper.getView<ImageView>(R.id.iv_img)
        ImageLoader.showGlideImageDefault(context, item.AppICO, rImg)

        //app title 、 app Size

        helper.setText(R.id.tv_appName, item.AppTitle).setText(R.id.tv_appSize, FileSizeFormatter.formatFileSize(item.Size.toLong()))

        val iv_check = helper.getView<ImageView>(R.id.iv_check)//选中按钮
        val isInstall = item.IsInstall
        // Because installed apps never show the pressed circle, a Selete flag left true on an
        // installed app has no visible effect here.
        if (isInstall) {
            iv_check?.visibility = View.VISIBLE
            iv_check?.setImageResource(R.drawable.icon_select_circle_normal)
        } else {
            iv_check?.visibility = View.VISIBLE
            if (item.Selete) {
                iv_check?.setImageResource(R.drawable.icon_select_circle_pressed)
            } else {
                iv_check?.setImageResource(R.drawable.icon_select_circle_normal)
            }
        }

    }
}
