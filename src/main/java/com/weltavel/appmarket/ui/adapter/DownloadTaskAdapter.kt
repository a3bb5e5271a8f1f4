/*
 * Shows a list of download tasks and keeps each row in step with download progress and with
 * packages being installed or removed. The adapter's convert hands each row to bindTask. bindTask
 * fills the static fields and wires the clicks, then calls refreshItem to draw the status. It also
 * subscribes the row to two RxBus event streams, so later events redraw the row through
 * refreshItem on the main thread. refreshItem works only from the entity it is given and the row's
 * views, so any caller can use it to repaint a row.
 */
package com.weltavel.appmarket.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.utils.FileSizeFormatter
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.button.DownloadProgressButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * Each row uses the list_item_main_package layout and binds one DownloadTaskEntity from the list
 * passed in.
 */
class DownloadTaskAdapter(private val context: Context, list: ArrayList<DownloadTaskEntity>) : BaseQuickAdapter<DownloadTaskEntity, BaseViewHolder>(R.layout.list_item_main_package, list) {

    /**
     * The base adapter calls this for every row it binds or rebinds, so the bus subscriptions
     * below are made again on every rebind.
     */
    override fun convert(helper: BaseViewHolder, item: DownloadTaskEntity?) {
        bindTask(helper, item)
    }

    /**
     * The subscription container is fetched even for a null item, but nothing is drawn or
     * subscribed unless the item is present.
     */
    protected fun bindTask(helper: BaseViewHolder, item: DownloadTaskEntity?) {
        // A rebound row drops the bus subscriptions of the item it showed before.
        val subs = DownloadHelper.subscriptionsOf(helper.itemView)
        if (item != null) {
            helper.setText(R.id.tv_title_task, item.title)
            val imgTaskView = helper.getView<ImageView>(R.id.iv_img_task)
            ImageLoader.showGlideImageDefault(context, item.icon, imgTaskView)
            val tagZsView = helper.getView<ImageView>(R.id.iv_tag_zs)
            // Only a value of exactly 1 shows the tag; 0 or any other number hides it, so a
            // recycled row never keeps a stale tag.
            if (item.isHot == 1) {
                tagZsView.visibility = View.VISIBLE
            } else {
                tagZsView.visibility = View.GONE
            }
            // The icon reflects item.select, which the rl_select click below flips.
            val selectView = helper.getView<ImageView>(R.id.iv_select)
            if (item.select) {
                selectView.setImageResource(R.drawable.icon_select_circle_pressed)
            } else {
                selectView.setImageResource(R.drawable.icon_select_circle_normal)
            }
            // Draws the row once from the item's current fields before any bus event arrives.
            refreshItem(helper, item)
            // Task events reach every bound row, and only the row whose appID matches redraws. It
            // redraws from the event's entity, not from item. So the row shows the new progress
            // while the list's own entity keeps its old fields until it is rebound.
            RxBus.getBus().toObservable(DownloadTaskEntity::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { },
                            onComplete = { },
                            onNext = { taskEntity: DownloadTaskEntity ->
                                try {
                                    // Any exception while redrawing is caught and dropped, so one
                                    // bad event does not end the subscription.
                                    if (item.appID == taskEntity.appID) {
                                        refreshItem(helper, taskEntity)
                                    }
                                } catch (e: Exception) {

                                }
                            }
                    ).addTo(subs)
            // Package events are matched by package name (packName against pkgName) rather than by
            // appID.
            RxBus.getBus().toObservable(AppInfoEntity::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { },
                            onComplete = { },
                            onNext = { appInfoEntity: AppInfoEntity ->
                                try {
                                    if (item.packName == appInfoEntity.pkgName) {
                                        // ADDED and REPLACED set the item to INSTALLED, and
                                        // REMOVED sets it back to DEFAULT. These write to the
                                        // list's entity itself, so the status survives a later
                                        // rebind. Any other type only repaints with the status
                                        // unchanged.
                                        when (appInfoEntity.type) {
                                            AppInfoEntity.TYPE_ADDED -> {
                                                item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                                refreshItem(helper, item)
                                            }
                                            AppInfoEntity.TYPE_REMOVED -> {
                                                item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
                                                refreshItem(helper, item)
                                            }
                                            AppInfoEntity.TYPE_REPLACED -> {
                                                item.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                                                refreshItem(helper, item)
                                            }
                                            else -> {
                                                refreshItem(helper, item)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {

                                }
                            }
                    ).addTo(subs)
            // A null check guards each view lookup, so a layout without that view simply gets no
            // listener.
            val mainLayout = helper.getView<LinearLayout>(R.id.ll_main)
            if (mainLayout != null) {
                mainLayout.setOnClickListener {
                    // Starts the details screen with the adapter's base-class context and the
                    // item's appID.
                    val intent = Intent(mContext, AppDetailsActivity::class.java)
                    intent.putExtra("id", item.appID)
                    intent.putExtra("obj", item.appID)
                    mContext.startActivity(intent)
                }
            }
            val selectLayout = helper.getView<RelativeLayout>(R.id.rl_select)
            if (selectLayout != null) {
                selectLayout.setOnClickListener(View.OnClickListener {
                    // Changes the entity in place, then rebinds every row. Each rebind runs
                    // bindTask again, including its subscriptions.
                    item.select = !item.select
                    notifyDataSetChanged()
                })
            }

            val submitButton = helper.getView<DownloadProgressButton>(R.id.btn_submit)
            if (submitButton != null) {
                submitButton.setOnClickListener(View.OnClickListener {
                    // The button's response to a click is left to DownloadManager, which receives
                    // the whole entity.
                    DownloadManager.impl.clickTaskOption(item)
                })
            }

        }
    }

    /**
     * 刷新item
     */
    @SuppressLint("SetTextI18n")
    fun refreshItem(helper: BaseViewHolder?, item: DownloadTaskEntity) {
        // Gives a percentage from 0 to 100 in Float arithmetic. For example, 25 MB downloaded of
        // 100 MB gives 25.0. A total of zero does not throw: with zero bytes so far the result is
        // NaN, which fails the test below.
        val progress: Float = 100f * item.downloadSoFarBytes / item.downloadTotalBytes
        val progressButton: DownloadProgressButton? = helper?.getView<DownloadProgressButton>(R.id.btn_submit)
        val contentTv: TextView? = helper?.getView(R.id.tv_content_task)
        val sizeTv: TextView? = helper?.getView(R.id.tv_size)
        // Once any bytes are counted, the size reads as downloaded over total, for example
        // "25MB/100MB" style from FileSizeFormatter. Before that, it shows the entity's appSize
        // text.
        if (progress > 0) {
            sizeTv?.text = FileSizeFormatter.formatFileSize(item.downloadSoFarBytes) + "/" + FileSizeFormatter.formatFileSize(item.downloadTotalBytes)
        } else {
            sizeTv?.text = item.appSize
        }

        // The button is made visible first, because a recycled row may have been hidden by the
        // DEFAULT branch. Only DEFAULT hides it again.
        if (progressButton != null) {
            progressButton.visibility = View.VISIBLE
        }
        // Only TYPE_APP rows are driven by downloadType. TYPE_PACK rows get a fixed label, and any
        // other type keeps only the size text and button visibility set above.
        if (item.getItemType() == DownloadTaskEntity.TYPE_APP) {
            val downloadType = item.downloadType
            when (downloadType) {
                // The idle state resets progress to 0 and hides both the button and the status
                // text, leaving only the size.
                DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT -> {//默认状态
                    if (progressButton != null) {
                        progressButton.setCurrentText("下载")
                    }
                    if (progressButton != null) {
                        progressButton.state = 4
                    }
                    if (progressButton != null) {
                        progressButton.setProgress(0f)
                    }
                    contentTv?.visibility = View.GONE
                    if (progressButton != null) {
                        progressButton.visibility = View.GONE
                    }
                    sizeTv?.visibility = View.VISIBLE
                }
                // The label truncates the percentage. For example, 37.9 becomes "37%", while the
                // bar gets the exact 37.9.
                DownloadTaskEntity.DOWNLOAD_TYPE_DOWNLOAD -> {    //下载中
                    if (progressButton != null) {
                        progressButton.setCurrentText(progress.toInt().toString() + "%")
                    }
                    if (progressButton != null) {
                        progressButton.state = 1
                    }
                    if (progressButton != null) {
                        progressButton.setProgress(progress)
                    }
                    contentTv?.visibility = View.GONE
                    sizeTv?.visibility = View.VISIBLE
                }
                // The error and warn branches set the button the same way: retry label, state 0,
                // full bar. They differ only in the message shown in place of the size.
                DownloadTaskEntity.DOWNLOAD_TYPE_ERROR -> {//下载错误
                    if (progressButton != null) {
                        progressButton.setCurrentText("重试")
                    }
                    if (progressButton != null) {
                        progressButton.state = 0
                    }
                    if (progressButton != null) {
                        progressButton.setProgress(100f)
                    }
                    contentTv?.visibility = View.VISIBLE
                    contentTv?.text = "下载错误，请点击重试"
                    sizeTv?.visibility = View.GONE
                }
                // Same button setup as the error branch, with its own message.
                DownloadTaskEntity.DOWNLOAD_TYPE_WARN -> {//下载异常
                    if (progressButton != null) {
                        progressButton.setCurrentText("重试")
                    }
                    if (progressButton != null) {
                        progressButton.state = 0
                    }
                    if (progressButton != null) {
                        progressButton.setProgress(100f)
                    }
                    contentTv?.visibility = View.VISIBLE
                    contentTv?.text = "下载异常，请点击重试"
                    sizeTv?.visibility = View.GONE
                }
                // Keeps the partial bar at the current progress and shows the size, so the row
                // shows how far the download got.
                DownloadTaskEntity.DOWNLOAD_TYPE_PAUSED -> {    //下载暂停
                    if (progressButton != null) {
                        progressButton.setCurrentText("继续")
                    }
                    if (progressButton != null) {
                        progressButton.state = 2
                    }
                    if (progressButton != null) {
                        progressButton.setProgress(progress)
                    }
                    contentTv?.visibility = View.GONE
                    sizeTv?.visibility = View.VISIBLE
                }
                // The bar is forced to 100 regardless of the byte counts, and the status text
                // takes the place of the size.
                DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> {//下载完成
                    if (progressButton != null) {
                        progressButton.setCurrentText("安装")
                    }
                    if (progressButton != null) {
                        progressButton.state = 3
                    }
                    if (progressButton != null) {
                        progressButton.setProgress(100f)
                    }
                    contentTv?.visibility = View.VISIBLE
                    contentTv?.text = "下载完成，准备安装"
                    sizeTv?.visibility = View.GONE
                }
                // Passes state 1, the same value as the downloading branch, with a full bar and
                // the run label.
                DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {//安装完成
                    if (progressButton != null) {
                        progressButton.setCurrentText("运行")
                    }
                    if (progressButton != null) {
                        progressButton.state = 1
                    }
                    if (progressButton != null) {
                        progressButton.setProgress(100f)
                    }
                    contentTv?.visibility = View.VISIBLE
                    contentTv?.text = "安装成功"
                    sizeTv?.visibility = View.GONE
                }
                // Like the default branch, it passes state 4, but it keeps the button visible and
                // draws the current progress.
                DownloadTaskEntity.DOWNLOAD_TYPE_PENDING -> {//就绪
                    if (progressButton != null) {
                        progressButton.setCurrentText("就绪")
                    }
                    if (progressButton != null) {
                        progressButton.state = 4
                    }
                    if (progressButton != null) {
                        progressButton.setProgress(progress)
                    }
                    contentTv?.visibility = View.GONE
                    sizeTv?.visibility = View.VISIBLE
                }
                else -> {}
            }

        } else if (item.getItemType() == DownloadTaskEntity.TYPE_PACK) {
            // Pack rows ignore downloadType and the button state; they only get the install-all
            // label and a full bar.
            if (progressButton != null) {
                progressButton.setCurrentText("一键安装")
            }
            if (progressButton != null) {
                progressButton.setProgress(100f)
            }
        }
    }

}
