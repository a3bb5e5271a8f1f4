/*
 * Binds DownloadTaskEntity rows into the download queue layout and connects each row's button and
 * progress views to DownloadHelper. For each bound row it first paints the current button and
 * progress state, then calls the observable methods with the same entity and views, and sends
 * button clicks to DownloadHelper.clickDownLoadButton. The edit flag starts false, so rows show
 * the button until setEdit(true) swaps it for a check image. setEdit does not notify the adapter,
 * so rows already bound change only when they are rebound.
 */
package com.weltavel.appmarket.ui.adapter.download

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

class DownloadTaskAdapter(private val context: Context, list: ArrayList<DownloadTaskEntity>) : BaseQuickAdapter<DownloadTaskEntity, BaseViewHolder>(R.layout.list_item_download_queue, list) {

    /**
     * False by default, the reverse of the other download adapters: a new list shows download
     * buttons, not check images.
     */
    private var edit: Boolean = false

    override fun convert(helper: BaseViewHolder, item: DownloadTaskEntity?) {
        bindTaskItem(helper, item)
    }

    fun setEdit(isEdit: Boolean) {
        edit = isEdit
    }


    protected fun bindTaskItem(helper: BaseViewHolder, entity: DownloadTaskEntity?) {

        // Taken before the null check so that the divider at the end is set even for a null
        // entity.
        val index = helper.adapterPosition

        if (entity != null) {
            // 图标id
            val iv_download_img = helper.getView<ImageView>(R.id.iv_download_img)
            ImageLoader.showGlideImageDefault(context, entity.icon, iv_download_img)

            //app title
            helper.setText(R.id.tv_download_title, entity.title)
                    .setText(R.id.tv_download_version, entity.appVersion)
                    .setText(R.id.tv_download_size, entity.appSize)

            ////////////////button,check 状态
            val tv_download_version = helper.getView<TextView>(R.id.tv_download_version)
            val tv_download_size = helper.getView<TextView>(R.id.tv_download_size)
            val tv_download_progress = helper.getView<TextView>(R.id.tv_download_progress) //进度数值
            val pb_progress = helper.getView<ProgressBar>(R.id.pb_progress) //进度条
            // The version and size views are passed as a list to both progress methods, together
            // with the progress bar and the percentage text.
            val size_right_gone_views = ArrayList<TextView>()
            size_right_gone_views.add(tv_download_version)
            size_right_gone_views.add(tv_download_size)

            val btn = helper.getView<DownloadProgressButton>(R.id.btn_download_submit)
            // The DownloadHelper calls and the click listener are set up only when the layout
            // contains the button view; without it the row gets no progress setup at all.
            if (btn != null) {
                //初始化按钮状态
                DownloadHelper.refreshButtonNoProgress(entity, btn)
                //初始化进度条
                DownloadHelper.refreshProgressBar(entity, size_right_gone_views, pb_progress, tv_download_progress)
                // The refresh calls run first and set the state right away from the entity; the
                // observable calls then receive the same entity and views.
                DownloadHelper.observableButtonNoProgress(entity, btn)
                DownloadHelper.observableProgressBar(entity, size_right_gone_views, pb_progress, tv_download_progress)
                /////////////////////////////////////////////////////////////////////
                //按钮点击事件
                btn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        DownloadHelper.clickDownLoadButton(entity)
                    }
                })
            }
            val iv_download_check = helper.getView<ImageView>(R.id.iv_download_check)   //选中checkbox
            if (entity.select) {
                iv_download_check.setImageResource(R.drawable.icon_select_check)
            } else {
                iv_download_check.setImageResource(R.drawable.icon_select_normal)
            }
            // The same exclusive switch as the other download adapters: exactly one of the check
            // image and the button is visible.
            if (edit) {
                iv_download_check?.visibility = View.VISIBLE
                btn?.visibility = View.GONE
            } else {
                iv_download_check?.visibility = View.GONE
                btn?.visibility = View.VISIBLE
            }
        }

        ///////////////////////////////////////////////////////设置底部下划线
        val v_download_line = helper.getView<View>(R.id.v_download_line)
        // Only the row whose position equals itemCount - 1 hides its divider; for example, with 3
        // items, position 2 hides it.
        if (index == itemCount - 1) {
            v_download_line?.visibility = View.GONE
        } else {
            v_download_line?.visibility = View.VISIBLE
        }
    }
}
