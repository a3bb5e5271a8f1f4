/*
 * Binds ApkInfoEntity rows in a download list, switching every row between an edit look (a check
 * image) and a normal look (a DownloadProgressButton) from one edit flag that all rows share.
 * setEdit only stores the flag and does not notify the adapter, so rows already on screen keep
 * their old look until they are rebound. Each row also opens or closes an option panel from the
 * entity's option flag. It registers the check image and the two option views as child click
 * targets, so taps on them reach the base adapter's child-click listener.
 */
package com.weltavel.appmarket.ui.adapter.download

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.ApkInfoEntity
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

class DownloadApkAdapter(private val context: Context, list: ArrayList<ApkInfoEntity>) : BaseQuickAdapter<ApkInfoEntity, BaseViewHolder>(R.layout.list_item_download_apk, list) {

    /**
     * Starts true, so a fresh adapter shows check images instead of download buttons until
     * setEdit(false) is called and the rows rebind.
     */
    private var edit = true
    override fun convert(helper: BaseViewHolder, item: ApkInfoEntity?) {
        bindApkItem(helper, item)
    }

    fun setEdit(isEdit: Boolean) {
        edit = isEdit
    }

    protected fun bindApkItem(helper: BaseViewHolder, entity: ApkInfoEntity?) {
        // Read before the null check because the divider logic at the end runs even when the
        // entity is null.
        val index = helper.adapterPosition

        if (entity != null) {
            // 图标id
            val iv_download_img = helper.getView<ImageView>(R.id.iv_download_img)
            // Icon precedence: a non-empty appIconUrl is loaded with Glide through the base
            // adapter's mContext; otherwise the stored appIcon drawable is used, and if that is
            // null the default icon is shown.
            if (TextUtils.isEmpty(entity.appIconUrl)) {
                if (entity.appIcon == null) {
                    iv_download_img?.setImageResource(R.drawable.icon_default)
                } else {
                    iv_download_img?.setImageDrawable(entity.appIcon)
                }
            } else {
                ImageLoader.showGlideImageDefault(mContext, entity.appIconUrl, iv_download_img)
            }


            //app title
            helper.setText(R.id.tv_download_title, entity.appName).setText(R.id.tv_download_info, entity.appSize + " | " + entity.appVersion)

            ////////////////button,check 状态
            val btn = helper.getView<DownloadProgressButton>(R.id.btn_download_submit)
            val iv_download_check = helper.getView<ImageView>(R.id.iv_download_check)   //选中checkbox
            // Both branches set an image, so a recycled row never keeps the previous entity's
            // check state.
            if (entity.select) {
                iv_download_check.setImageResource(R.drawable.icon_select_check)
            } else {

                iv_download_check.setImageResource(R.drawable.icon_select_normal)
            }
            // The check image and the button are mutually exclusive: exactly one is visible per
            // row, chosen by the shared edit flag.
            if (edit) {
                iv_download_check?.visibility = View.VISIBLE
                btn?.visibility = View.GONE
            } else {
                iv_download_check?.visibility = View.GONE
                btn?.visibility = View.VISIBLE
            }

            //底部状态
            val iv_download_option = helper.getView<ImageView>(R.id.iv_download_option)
            val ll_option = helper.getView<LinearLayout>(R.id.ll_option)
            // An open panel shows the close arrow, and a closed panel shows the open arrow.
            if (entity.option) {
                iv_download_option?.setImageResource(R.drawable.icon_arrow_close)
                ll_option?.visibility = View.VISIBLE
            } else {
                iv_download_option?.setImageResource(R.drawable.icon_arrow_open)
                ll_option?.visibility = View.GONE
            }

            helper.addOnClickListener(R.id.iv_download_check)
            helper.addOnClickListener(R.id.ll_option_open)
            helper.addOnClickListener(R.id.ll_option_delete)
        }

        ///////////////////////////////////////////////////////设置底部下划线
        val v_download_line = helper.getView<View>(R.id.v_download_line)
        // Only the last row hides its divider; for example, with itemCount 5, position 4 hides it
        // and positions 0 to 3 show it.
        if (index == itemCount - 1) {
            v_download_line?.visibility = View.GONE
        } else {
            v_download_line?.visibility = View.VISIBLE
        }
    }
}
