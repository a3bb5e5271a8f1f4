/*
 * Fetches a list of apps through AppRequest and shows it in a RecyclerView, and builds the intent
 * that opens AppDetailsActivity for one app. The response passes through ResponseHandler,
 * GsonUtils parses it into AppEntity objects, and those are bound to download tasks before
 * DownloadHelper attaches the adapter. The caller's showView stays hidden unless that binding
 * happens.
 */
package com.weltavel.appmarket.utils

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View

import com.orhanobut.logger.Logger
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import io.reactivex.rxkotlin.subscribeBy
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.utils.download.DownloadHelper
import com.weltavel.appmarket.utils.download.DownloadManager

import io.reactivex.disposables.Disposable

class AppListUtils {
    companion object {
        //猜你喜欢
        fun guessAppListByCount(context: Context, count: Int, showView: View, view: RecyclerView?
                , promoted: Boolean): Disposable {
            // Hidden first so that it appears only when a non-empty list was bound; on an error,
            // an empty result or a null view it stays gone.
            showView.visibility = View.GONE
            // The caller owns the returned Disposable and should dispose it to stop these
            // callbacks once the screen goes away.
            return AppRequest().getGuessAppList(count).subscribeBy({ responseInfo ->
                 ResponseHandler.handleResponse(responseInfo, object : ResultCallback<String> {
                        override fun onSucceed(succeed: String?) {
                            val datas = GsonUtils.getPersons(succeed, AppEntity::class.java)
                            if (null != datas && datas.size > 0) {
                                view?.apply {
                                   // Download tasks are attached to the entities before the
                                   // adapter is built, so the items can reflect their download
                                   // state.
                                   DownloadManager.impl.appBindDownloadTask(datas)
                                   DownloadHelper.bindAppListAdapter(context, datas, this, promoted)
                                    showView.visibility = View.VISIBLE
                                }
                            }
                        }

                        // A failure reported by the handler leaves showView hidden and logs
                        // nothing.
                        override fun onError(error: String) {
                        }
                    })
            }, { throwable -> Logger.t("spreadAppListByAppID").d(throwable.message) }, {})
        }

        /**
         * The id is always passed; each entity is added as an extra only when it is non-null, so
         * the details screen must cope with either one being absent.
         */
        private fun startAppDetails(context: Context, id: Int, objM: MainTaskEntity?, objO: AppEntity?) {
            val intent = Intent(context, AppDetailsActivity::class.java)
            intent.putExtra("id", id)
            if (objM != null)
                intent.putExtra("obj_main", objM)
            if (objO != null)
                intent.putExtra("obj", objO)
            context.startActivity(intent)
        }
    }
}
