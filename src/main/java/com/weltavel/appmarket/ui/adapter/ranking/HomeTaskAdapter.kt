/*
 * Builds the home feed from MainTaskEntity rows, each drawn with the layout its itemType is paired
 * with in the constructor. convert switches on that type. Package rows fill titles or a banner and
 * hand the package's AppList to DownloadHelper.bindAppListAdapter through bindAppList, which fills
 * an inner RecyclerView. The big-image row also shows the package's first app. It wires one
 * DownloadProgressButton to that app's download task, with refresh, observe and click all going
 * through DownloadHelper.
 */
package com.weltavel.appmarket.ui.adapter.ranking

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppPackageEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton

/**
 * 首页列表适配器（包含应用，特色专题（应用或图片））
 */

class HomeTaskAdapter : BaseMultiItemQuickAdapter<MainTaskEntity, BaseViewHolder> {


    /**
     * Set by the constructor; convert and bindAppList read the base adapter's mContext instead.
     */
    var context: Context

    /**
     * The list goes to the multi-item base adapter, which picks each row's layout from its
     * itemType among the pairs added below.
     */
    constructor(context: Context,list: List<MainTaskEntity>) : super(list) {
        this.context = context

        //不同的数据类型显示不同的布局，通过数据类绑定
        addItemType(MainTaskEntity.TYPE_APP, R.layout.item_home_list_app)//应用列表
        addItemType(
            MainTaskEntity.TYPE_PACK_APP_LIST,
            R.layout.item_home_list_app_list
        )//应用列表
        addItemType(
            MainTaskEntity.TYPE_PACK,
            R.layout.item_home_list_package
        )//专题
        addItemType(
            MainTaskEntity.TYPE_PACK_IMG,
            R.layout.item_home_list_package_big
        )//专题大图
        addItemType(
            MainTaskEntity.TYPE_PACK_IMG_LIST,
            R.layout.item_home_list_package_img
        )//专题图片

    }

    override fun convert(helper: BaseViewHolder?, entity: MainTaskEntity?) {

        // A null entity binds nothing. A null helper turns the ?. calls into no-ops, but the
        // banner branches' !! assertions and helper!! throw.
        entity?.let { item ->

            when (entity.itemType) {
                MainTaskEntity.TYPE_PACK_APP_LIST -> {//应用列表
                    entity.appPackageEntity?.let {
                        // false lays this inner list out vertically, while both package branches
                        // below pass true for a horizontal one.
                        bindAppList(it, helper?.getView(R.id.rv_home_package_app_list), false)
                    }
                }
                MainTaskEntity.TYPE_PACK -> {//专题
                    entity.appPackageEntity?.let {
                        // Example: APPCount 3, APPSize 12.5 and SizeUnit "MB" give the subtitle
                        // "3个应用 | 共12.5MB".
                        helper?.setText(R.id.tv_home_package_title, it.APPPackageName)?.setText(
                            R.id.tv_home_package_subTitle,
                            "${it.APPCount}个应用 | 共${it.APPSize}${it.SizeUnit}"
                        )

                        bindAppList(it, helper?.getView(R.id.rv_home_package_list), true)
                    }

                }
                MainTaskEntity.TYPE_PACK_IMG_LIST -> {//专题图片
                    entity.appPackageEntity?.let {
                        var imageView: ImageView? = helper?.getView(R.id.iv_home_package_img)
                        // imageView!! throws if the layout lacks iv_home_package_img.
                        ImageLoader.showGlideLongImageDefault(
                            mContext,
                            it.APPPackageBanner,
                            imageView!!
                        )
                        bindAppList(it, helper?.getView(R.id.rv_home_package_list), true)
                    }
                }
                MainTaskEntity.TYPE_PACK_IMG -> {//专题大图
                    entity.appPackageEntity?.let {
                        var imageView: ImageView? = helper?.getView(R.id.iv_home_package_img)
                        // Same banner loading as the image-list branch, but this layout shows the
                        // featured app instead of an inner list.
                        ImageLoader.showGlideLongImageDefault(
                            mContext,
                            it.APPPackageBanner,
                            imageView!!
                        )

                        helper!!.setText(R.id.tv_home_package_title, it.APPPackageName)

                        // The package's first app is the featured one. A null appList skips the
                        // app name and button.
                        var appEntity = entity.appPackageEntity?.AppList?.get(0)
                        // Inside this block entity is the AppEntity, shadowing the row's
                        // MainTaskEntity; an empty AppList is not skipped, since get(0) throws on
                        // it.
                        appEntity?.let { entity ->
                            helper.setText(R.id.tv_home_package_appName, entity.AppTitle).setText(
                                R.id.tv_home_package_appSubTitle,
                                entity.AppSubTitle
                            )

                            //一个应用，一个下载按钮
                            var downloadEntity = entity.downloadTask
                            // The button and its listener get the app's downloadTask rather than
                            // the AppEntity, so DownloadHelper is called with a DownloadTaskEntity
                            // here.
                            val btnSubmit =
                                helper.getView<DownloadProgressButton>(R.id.btn_package_big_submit)
                            btnSubmit?.let { btn ->
                                DownloadHelper.refreshButton(downloadEntity, btn)
                                DownloadHelper.observableButton(downloadEntity, btn)

                                btn.setOnClickListener(
                                    HomeTaskClickListener(
                                        downloadEntity,
                                        btn
                                    )
                                )
                            }

                        }

                    }
                }
            }
        }
    }

    /**
     * 绑定数据
     */
    private fun bindAppList(entity: AppPackageEntity, recyclerView: RecyclerView?, horizontal: Boolean) {
        // recyclerView is null when the layout lacks the list view; it is passed on unchanged with
        // the package's AppList and mContext.
        DownloadHelper.bindAppListAdapter(mContext, entity.AppList, recyclerView, horizontal)//绑定适配器

    }

    /**
     * Holds one app's download task and its button; onClick passes only the task to
     * DownloadHelper.clickDownLoadButton.
     */
    class HomeTaskClickListener : View.OnClickListener {
        val entity: DownloadTaskEntity
        val button: DownloadProgressButton

        constructor(en: DownloadTaskEntity, btn: DownloadProgressButton) {
            entity = en
            button = btn
        }

        override fun onClick(v: View?) {
            DownloadHelper.clickDownLoadButton(entity)
        }

    }

}
