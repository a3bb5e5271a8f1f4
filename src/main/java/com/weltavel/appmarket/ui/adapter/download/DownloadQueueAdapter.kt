/*
 * Binds AppInfoEntity rows into the download queue layout, showing the entity's drawable icon or a
 * default icon, its name, its version behind a fixed label prefix, and its size text. As in the
 * APK list, one edit flag shared by all rows decides whether each row shows its check image or its
 * DownloadProgressButton. The flag starts true and is changed only by setEdit, which does not
 * notify the adapter, so only rows bound after the change use the new value.
 */
package com.weltavel.appmarket.ui.adapter.download

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

class DownloadQueueAdapter(private val context: Context, list: ArrayList<AppInfoEntity>) :
        BaseQuickAdapter<AppInfoEntity, BaseViewHolder>(R.layout.list_item_download_queue, list) {

    /**
     * True by default, so new rows show the check image and hide the download button.
     */
    private var edit: Boolean = true

    override fun convert(helper: BaseViewHolder, item: AppInfoEntity?) {
        bindQueueItem(helper, item)
    }

    fun setEdit(isEdit: Boolean) {
        edit = isEdit
    }


    protected fun bindQueueItem(helper: BaseViewHolder, entity: AppInfoEntity?) {

        // A null entity leaves every view of the holder as it was, including any content from a
        // previous binding.
        if (entity != null) {
            // 图标id
            val iv_download_img = helper.getView<ImageView>(R.id.iv_download_img)
            // Only an in-memory drawable is used; no URL loading happens in this adapter.
            if (entity.appIcon != null) {
                iv_download_img?.setImageDrawable(entity.appIcon)
            } else {
                iv_download_img?.setImageResource(R.drawable.icon_default)
            }
            //app title
            helper.setText(R.id.tv_download_title, entity.appName)
                    .setText(R.id.tv_download_version, "版本：" + entity.appVersion)
                    .setText(R.id.tv_download_size, entity.appSize)

            ////////////////button,check 状态
            val tv_download_version = helper.getView<TextView>(R.id.tv_download_version)
            val tv_download_size = helper.getView<TextView>(R.id.tv_download_size)
            val btn = helper.getView<DownloadProgressButton>(R.id.btn_download_submit)
            val iv_download_check = helper.getView<ImageView>(R.id.iv_download_check)   //选中checkbox
            // Both states set an image explicitly, so recycled holders do not carry over another
            // row's selection.
            if (entity.select) {
                iv_download_check.setImageResource(R.drawable.icon_select_check)
            } else {
                iv_download_check.setImageResource(R.drawable.icon_select_normal)
            }
            // Exactly one of the check image and the button is visible, decided at bind time.
            if (edit) {
                iv_download_check?.visibility = View.VISIBLE
                btn?.visibility = View.GONE
            } else {
                iv_download_check?.visibility = View.GONE
                btn?.visibility = View.VISIBLE
            }
        }
    }
}
