/*
 * Binds ranking rows. Each AppEntity gets a rounded icon, title, count-and-size line, subtitle and
 * a rank label. When the layout has a download button, DownloadHelper syncs that button and a
 * progress bar to the item and observes later changes; clicks go to clickDownLoadButton. The
 * divider is hidden on the last row.
 */
package com.weltavel.appmarket.ui.adapter.ranking

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

class RankingAdapter(var context: Context, list: List<AppEntity>) : BaseQuickAdapter<AppEntity, BaseViewHolder>(R.layout.item_ranking_app_list, list) {

    override fun convert(helper: BaseViewHolder, item: AppEntity) {
        bindAppItem(helper, item)
    }

    protected fun bindAppItem(helper: BaseViewHolder, item: AppEntity) {
        // layoutPosition drives both the rank label and the last-row check; for example, position
        // 0 shows "4".
        val pos: Int = helper.layoutPosition
        val view: ImageView = helper.getView(R.id.iv_img)
        // Uses the base adapter's mContext, not this class's context property, with corner radius
        // 7.
        ImageLoader.showGlideImageDefaultRoundedCorners(mContext, item.AppICO, view, 7)
        // rank number shown for this row is offset by 4 from the list position
        helper.setText(R.id.tv_title, item.AppTitle)
                ?.setText(R.id.tv_content, AppInstallHelper.formatDownloadCount(item.DownLoadCount) + "次下载 | " + FileSizeFormatter.formatFileSize(item.Size.toLong()))
                ?.setText(R.id.tv_describe, item.AppSubTitle)
                ?.setText(R.id.tv_text, (pos + 4).toString())

        val tv_content = helper.getView<TextView>(R.id.tv_content)
        val tv_describe = helper.getView<TextView>(R.id.tv_describe)

        val tv_download_progress = helper.getView<TextView>(R.id.tv_download_progress)
        val pb_progress = helper.getView<ProgressBar>(R.id.pb_progress)

        // Both text views go to the two progress-bar calls as one group, alongside pb_progress and
        // tv_download_progress.
        val listTv: MutableList<TextView> = mutableListOf()
        listTv.add(tv_content)
        listTv.add(tv_describe)

        val downloadProgressButton: DownloadProgressButton? = helper.getView(R.id.btn_download_submit)
        // The refresh calls set the views from the item at bind time, then the observable calls
        // register for later changes.
        downloadProgressButton?.let {
            DownloadHelper.refreshButtonNoProgress(item, it)
            DownloadHelper.refreshProgressBar(item, listTv, pb_progress, tv_download_progress)
            DownloadHelper.observableButtonNoProgress(item, it)
            DownloadHelper.observableProgressBar(item, listTv, pb_progress, tv_download_progress)

            // The listener captures this bind's item, so a recycled row's click acts on its newest
            // entity.
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    DownloadHelper.clickDownLoadButton(item)
                }
            });

        }

        val vBottomLine: View? = helper.getView(R.id.v_bottom_line)
        // With 10 rows, only position 9 hides the divider. Both branches set visibility, so a
        // reused view never keeps an earlier GONE.
        if (pos == getItemCount() - 1) {
            vBottomLine?.visibility = View.GONE
        } else {
            vBottomLine?.visibility = View.VISIBLE
        }
    }
}
