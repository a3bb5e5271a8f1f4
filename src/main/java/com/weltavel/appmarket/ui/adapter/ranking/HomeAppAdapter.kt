/*
 * Binds app rows for a list: each AppEntity fills item_home_list_app with a rounded icon, its
 * title, a line with download count and size, and its subtitle. The row's DownloadProgressButton,
 * ProgressBar, progress text and two text views are refreshed from the item through DownloadHelper
 * and then registered with its observable methods. Clicks go back to DownloadHelper through
 * HomeAppClickListener. The bottom divider is hidden only on the last row.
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

 class HomeAppAdapter :BaseQuickAdapter<AppEntity, BaseViewHolder>{

    /**
     * Set by the constructor; convert reads the base adapter's mContext instead.
     */
    var context: Context

    constructor(context: Context,list: List<AppEntity>) : super(R.layout.item_home_list_app, list) {
        this.context = context
    }


    override fun convert(helper: BaseViewHolder, item: AppEntity) {
        // Layout position, used only to decide whether this row is the last one.
        val position = helper.layoutPosition

        var ivIcon = helper.getView<ImageView>(R.id.iv_img)
        // ivIcon!! throws if the layout has no iv_img view; 7 is the rounded-corner value passed
        // to the loader.
        ImageLoader.showGlideImageDefaultRoundedCorners(mContext, item.AppICO, ivIcon!!,7)

        // tv_content gets the formatted download count, the literal "次下载 | ", then the formatted
        // size from Size converted to Long.
        helper.setText(R.id.tv_title, item.AppTitle)?.setText(
            R.id.tv_content,
            AppInstallHelper.formatDownloadCount(item.DownLoadCount)+"次下载 | "+ FileSizeFormatter.formatFileSize(item.Size.toLong()))?.setText(R.id.tv_describe, item.AppSubTitle)


        //刷新按钮状态
        val tvVersion = helper.getView<TextView>(R.id.tv_content)
        val tvSize = helper.getView<TextView>(R.id.tv_describe)
        val tvProgress = helper.getView<TextView>(R.id.tv_download_progress)//进度框
        val pbProgress = helper.getView<ProgressBar>(R.id.pb_progress)//进度条
        // The two text views go to both progress calls as one list, tv_content first and
        // tv_describe second.
        val list = ArrayList<TextView>()
        list.add(tvVersion)
        list.add(tvSize)
        val btnSubmit = helper.getView<DownloadProgressButton>(R.id.btn_download_submit)//下载按钮
        // Both refresh calls run before both observable calls, and all four receive the same item.
        btnSubmit?.let { it ->
            DownloadHelper.refreshButtonNoProgress(item, it)
            DownloadHelper.refreshProgressBar(item, list, pbProgress, tvProgress)
            DownloadHelper.observableButtonNoProgress(item, it)
            DownloadHelper.observableProgressBar(item, list, pbProgress, tvProgress)

            it.setOnClickListener(HomeAppClickListener(item,it,list,pbProgress,tvProgress))
        }


        val vLine = helper.getView<View>(R.id.v_bottom_line)
        // With itemCount 5, row 4 hides v_bottom_line and rows 0 to 3 show it; setting VISIBLE
        // matters because a recycled view may still carry GONE.
        if(position == itemCount-1){
            vLine?.let {
                it.visibility =  View.GONE
            }
        }else{
            vLine?.let {
                it.visibility =  View.VISIBLE
            }
        }
    }

    /**
     * Keeps the row's item and views, but onClick passes only the item to
     * DownloadHelper.clickDownLoadButton.
     */
    class HomeAppClickListener :View.OnClickListener{
        val item: AppEntity
        internal val button: DownloadProgressButton
        val list: ArrayList<TextView>
        val bar: ProgressBar
        val view: TextView
        constructor(item: AppEntity,button:DownloadProgressButton,list: ArrayList<TextView>, bar: ProgressBar, view: TextView){
            this.item = item
            this.button = button
            this.list = list
            this.bar = bar
            this.view = view
        }
        override fun onClick(v: View?) {
            DownloadHelper.clickDownLoadButton(item)
        }

    }
}
