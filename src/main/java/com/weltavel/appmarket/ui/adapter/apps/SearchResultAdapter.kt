/*
 * Fills search-result rows: convert forwards each AppEntity to bindItem, which sets only the title
 * text.
 */
package com.weltavel.appmarket.ui.adapter.apps

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity

/**
 * 搜索结果页
 */
class SearchResultAdapter(var context: Context, list: List<AppEntity>) : BaseQuickAdapter<AppEntity, BaseViewHolder>(R.layout.item_app_search_result, list) {

    /**
     * item is non-null here, so bindItem needs no null check, unlike MainAppAdapter.
     */
    override fun convert(helper: BaseViewHolder, item: AppEntity) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: AppEntity) {
        helper.setText(R.id.tv_title, item.AppTitle)
    }
}
