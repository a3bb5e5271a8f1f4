package com.weltavel.appmarket.ui.adapter.download

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

/**
 * Lists download tasks, one row per DownloadTaskEntity. The info block is always hidden and the
 * last row has no divider.
 */
class AppUpdateAdapter : BaseQuickAdapter<DownloadTaskEntity, BaseViewHolder>{

    private val context:Context;

    constructor(context:Context,list:ArrayList<DownloadTaskEntity>) : super(R.layout.list_item_download_queue, list) {
        this.context = context
    }

    /**
     * 应用列表
     */
    override fun convert(helper: BaseViewHolder, entity: DownloadTaskEntity?) {
        // adapterPosition is read once here and is used only for the divider check at the end of
        // the bind.
        val position = helper.adapterPosition

        entity?.let { item ->
            val ivIcon = helper.getView<ImageView>(R.id.iv_download_img)
            ImageLoader.showGlideImageDefault(context,item.icon,ivIcon)

            helper.setText(R.id.tv_download_title, item.title)
                .setText(R.id.tv_download_version, item.appVersion)
                .setText(R.id.tv_download_size, item.appSize)

            //刷新
            val tvVersion = helper.getView<TextView>(R.id.tv_download_version)
            val tvSize = helper.getView<TextView>(R.id.tv_download_size)
            val tvProgress = helper.getView<TextView>(R.id.tv_download_progress)
            val pbProgress = helper.getView<ProgressBar>(R.id.pb_progress)
            // The version and size texts go to DownloadHelper as one group, together with the bar
            // and the percentage text, so they are refreshed and observed as a unit.
            val list = ArrayList<TextView>()
            list.add(tvVersion)
            list.add(tvSize)
            val btnSubmit = helper.getView<DownloadProgressButton>(R.id.btn_download_submit)
            // Rows are recycled, so each bind must hand the button and progress views to this item
            // again, or a reused row would keep showing the previous task.
            btnSubmit?.let { _tv->
                DownloadHelper.refreshButtonNoProgress(item, btnSubmit)
                DownloadHelper.refreshProgressBar(
                    item,
                    list,
                    pbProgress,
                    tvProgress
                )
                DownloadHelper.observableButtonNoProgress(item, btnSubmit)
                DownloadHelper.observableProgressBar(
                    item,
                    list,
                    pbProgress,
                    tvProgress
                )

                // The listener is replaced on every bind, so a click acts on the task now shown in
                // this row. The click only passes the entity to
                // DownloadHelper.clickDownLoadButton.
                btnSubmit.setOnClickListener(DownloadQueueClickListener(btnSubmit,list,pbProgress,tvProgress,this,helper,item))
            }

            val rlInfo = helper.getView<RelativeLayout>(R.id.rl_download_info)
            rlInfo?.let {
                it.visibility =  View.GONE
            }

        }

        val vLine = helper.getView<View>(R.id.v_download_line)
        // Only the last row hides its divider. Every other row sets it visible again, because a
        // recycled row may have been the last one before.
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

    class DownloadQueueClickListener:View.OnClickListener{
        internal val button: DownloadProgressButton
        val list: ArrayList<TextView>
        val bar: ProgressBar
        val view: TextView
        val adapter:AppUpdateAdapter
        val helper: BaseViewHolder
        val entity: DownloadTaskEntity

        constructor(button:DownloadProgressButton,list: ArrayList<TextView>, bar: ProgressBar, view: TextView,adapter:AppUpdateAdapter,helper:BaseViewHolder,entity: DownloadTaskEntity){
            this.button = button
            this.list = list
            this.bar = bar
            this.view = view
            this.adapter = adapter
            this.helper = helper
            this.entity = entity
        }

        override fun onClick(v: View?) {
            DownloadHelper.clickDownLoadButton(entity)
        }

    }

}
