/*
 * Binds installed-app entries to list rows showing icon, name, version and size, with an uninstall
 * button on each row.
 */
package com.weltavel.appmarket.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppInfoEntity

class AllAppAdapter(private val context: Context, list: ArrayList<AppInfoEntity>) : BaseQuickAdapter<AppInfoEntity, BaseViewHolder>(R.layout.list_item_all_app, list) {
    override fun convert(helper: BaseViewHolder?, item: AppInfoEntity?) {
        bindAppInfo(helper, item)
    }

    protected fun bindAppInfo(helper: BaseViewHolder?, entity: AppInfoEntity?) {
        if (entity != null) {
            helper?.getView<ImageView>(R.id.iv_img)?.setImageDrawable(entity.appIcon)
            helper?.setText(R.id.tv_appName, entity.appName)?.setText(R.id.tv_appVersion, entity.appVersion)?.setText(R.id.tv_appSize, entity.appSize)
        }

        // Registers the button as a child view, so its clicks go to the adapter's item-child click
        // listener rather than the row click. This runs even when the entity is null.
        helper?.addOnClickListener(R.id.btn_uninstall)
    }
}
