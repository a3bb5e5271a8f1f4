/*
 * Binds package apps into item_home_package_app cells: a rounded icon, the title, and the download
 * count followed by the literal "次下载", with no size or progress bar. The DownloadProgressButton is
 * refreshed from the item and then registered through DownloadHelper.observableButton. Its clicks
 * reach DownloadHelper.clickDownLoadButton through HomePackageAppClickListener.
 */
package com.weltavel.appmarket.ui.adapter.ranking

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

 class HomePackageAppAdapter :BaseQuickAdapter<AppEntity, BaseViewHolder>{

    /**
     * Set by the constructor; convert reads the base adapter's mContext instead.
     */
    var context: Context;

    constructor(context: Context,list: List<AppEntity>) : super(R.layout.item_home_package_app, list) {
        this.context = context
    }


    override fun convert(helper: BaseViewHolder, item: AppEntity) {
        var ivIcon = helper.getView<ImageView>(R.id.iv_home_app_img)
        // Unlike the icon in HomeAppAdapter, ivIcon is passed here without a null assertion.
        ImageLoader.showGlideImageDefaultRoundedCorners(mContext, item.AppICO, ivIcon,7)

            helper.setText(R.id.tv_home_app_title, item.AppTitle).setText(
            R.id.tv_home_app_subTitle, AppInstallHelper.formatDownloadCount(item.DownLoadCount)+"次下载")

        //刷新按钮状态
        val btnSubmit = helper.getView<DownloadProgressButton>(R.id.btn_submit)//下载按钮
        // The button is refreshed before it is observed, and both calls get the same item.
        btnSubmit?.let { it ->
            DownloadHelper.refreshButton(item, it)
            DownloadHelper.observableButton(item, it)

            it.setOnClickListener(HomePackageAppClickListener(item,it))
        }
    }

    /**
     * Holds the item and its button; onClick uses only the item.
     */
    class HomePackageAppClickListener :View.OnClickListener{
        val item: AppEntity
        internal val button: DownloadProgressButton

        constructor(item: AppEntity,button:DownloadProgressButton){
            this.item = item
            this.button = button
        }
        override fun onClick(v: View?) {
            DownloadHelper.clickDownLoadButton(item)
        }

    }
}
