/*
 * Fetches advert slots by space code, stores them locally with LitePal and serves back only
 * unexpired ones; it also caches notices, recommended apps and installed-app info. Loading goes
 * from loadAdvertData through ResponseHandler and GsonUtils into addAdvert, which saves each
 * entry, downloads the video for new type-3 adverts, then posts the space code on RxBus. The
 * add*List methods clear their whole table before saving, so each call replaces earlier rows.
 * uploadLocalAppSetInfo scans installed apps on an io thread, stores them, and hands a reduced
 * copy to AppRequest on the main thread.
 */
package com.weltavel.appmarket.utils

import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.RxBusEntity
import com.weltavel.appmarket.bean.UploadAPPSetEntity
import com.weltavel.appmarket.bean.common.AdvertEntity
import com.weltavel.appmarket.bean.common.ArticleEntity
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.AdvertArticleRequest
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.utils.download.DownloadHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.litepal.LitePal

class AdvertManager {

    /**
     * All members live in this companion, so callers reach them as
     * AdvertManager.loadAdvertData(...) or through AdvertManager.helper.
     */
    companion object helper {

        /**
         * Created on first use and shared by every slot load.
         */
        private val mAdvertModel: AdvertArticleRequest by lazy { AdvertArticleRequest() }


        /**
         * 启动APP数据拉取
         */
        fun launchLoad() {

            /**
             * 拉启动屏广告
             */
            loadAdvertLaunchData()
            /**
             * 拉取首页搜索内容
             */
            loadMainSearchKeyData()
            /**
             * 拉取热门搜索
             */
            loadSearchHotKeyData()
            /**
             * 拉取主页弹窗广告
             */
            loadAdvertMainDialogData()
            /**
             * 拉取主页新品推荐区域广告
             */
            loadAdvertMainRecommendData()
        }

        /**
         * 启动首页的焦点轮播看图数据
         */
        fun loadMainBannerData() = loadAdvertData("MainBanner")

        /**
         * 首页搜索内容获取
         */
        fun loadMainSearchKeyData() = loadAdvertData("MainSearchKey")


        /**
         * 主页热搜获取
         */
        fun loadSearchHotKeyData() = loadAdvertData("SearchHotKey")

        /**
         * 主页获取弹窗广告
         */
        fun loadAdvertMainDialogData() = loadAdvertData("MainAdvertDialog")

        /**
         * 主页新品推荐广告
         */
        fun loadAdvertMainRecommendData() = loadAdvertData("MainAdvertRecommend")

        /**
         * 启动广告获取
         */
        fun loadAdvertLaunchData() = loadAdvertData("LaunchAdvert")

        /**
         * 根据空间编号加载广告并保存到本地
         *
         */
        fun loadAdvertData(spaceCode: String) =
            mAdvertModel.getAdvertList(spaceCode).subscribeBy(
                onNext = {
                    ResponseHandler.helper.handleResponse(it, object : ResultCallback<String> {
                        // A null parse result skips both the save and the RxBus event.
                        override fun onSucceed(succeed: String?) {
                            GsonUtils.getPersons(succeed, AdvertEntity::class.java)?.let {
                                addAdvert(spaceCode, it)
                            }
                        }

                        // A failed response leaves the stored adverts of this space as they were
                        // and sends no RxBus event.
                        override fun onError(error: String) {
                        }
                    })
                },
                onComplete = {},
                onError = {}
            )


        /**
         * 上传本地应用信息
         */
        fun uploadLocalAppSetInfo() {
            // This try only covers building the subscription; the scan runs later on the io
            // scheduler, so its exceptions reach the empty onError below instead.
            try {
                Observable.create<ArrayList<UploadAPPSetEntity>> { emitter ->
                    val localAppList =
                        AppInstallHelper.scanInstallApp(AppMarketApplication.holder.getContext())
                    // The full scan replaces the stored AppInfoEntity rows before the upload list
                    // is built; getLocalAppInfoList reads these rows.
                    addLocalAppInfoList(localAppList)
                    // Only name, size, version and package name are copied for each app.
                    val uploadAPPSetInfo: ArrayList<UploadAPPSetEntity> = arrayListOf()
                    localAppList.forEach { appInfo ->
                        uploadAPPSetInfo.add(
                            UploadAPPSetEntity().apply {
                                appName = appInfo.appName
                                appSize = appInfo.appSize
                                appVersion = appInfo.appVersion
                                pkgName = appInfo.pkgName
                            }
                        )

                    }


                    // Because of observeOn below, updateCalculationCount runs on the main thread.
                    emitter.onNext(uploadAPPSetInfo)

                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onNext = {
                        AppRequest().updateCalculationCount(
                            AppMarketApplication.holder.getContext(),
                            it
                        )
                    },
                    onComplete = {},
                    onError = {}
                )

            } catch (e: Exception) {
            }

        }

        /**
         * 添加广告
         */
        fun addAdvert(spaceCode: String, list: List<AdvertEntity>) {
            // Each entry is upserted keyed on AdvertID, so a repeated ID overwrites its stored row
            // instead of adding a second one.
            list.forEach {
                // 类型3的广告首次保存时需下载视频
                if (it.AdvertType == 3) {
                    // getAdvertByID returns only unexpired rows, so a type-3 advert counts as new
                    // when it is absent or its stored copy has expired. Example: stored AdvertID 7
                    // with EndDate tomorrow is skipped, neither updated nor downloaded again; if
                    // that EndDate had passed, it is saved and its video downloaded again.
                    if (getAdvertByID(it.AdvertID).isEmpty()) {
                        it.saveOrUpdate("AdvertID = ?", it.AdvertID.toString())
                        DownloadHelper.downloadAdvertVideo(it)
                    }
                } else
                    it.saveOrUpdate("AdvertID = ?", it.AdvertID.toString())
            }
            // Sent once per call, even when the list is empty.
            RxBus.getBus().send(RxBusEntity(spaceCode))
        }

        /**
         * 删除广告
         */
        fun deleteAdvert(spaceCode: String) {
            // Removes every row of the space, expired or not.
            LitePal.deleteAll(
                AdvertEntity::class.java,
                "AdvertSpaceCode = ?",
                spaceCode
            )
        }

        /**
         * 获取主页图片轮播广告
         */
        fun getMainBanner(): ArrayList<AdvertEntity> = getAdvertBySpaceCode("MainBanner")

        /**
         * 获取主页搜索内容块
         */
        fun getMainSearchKey(): ArrayList<AdvertEntity> = getAdvertBySpaceCode("MainSearchKey")

        /**
         * 主页热搜内容
         */
        fun getSearchHotKey(): ArrayList<AdvertEntity> = getAdvertBySpaceCode("SearchHotKey")

        /**
         * Same end-date filter as getAdvertBySpaceCode, matched on AdvertID instead.
         */
        fun getAdvertByID(advertID: Int)= ArrayList<AdvertEntity>().apply {
            try {
                LitePal.where("AdvertID = ?", advertID.toString())
                    .find(AdvertEntity::class.java)?.forEach {
                        // getTimeSpanByNow gives EndDate minus now in milliseconds. Example:
                        // EndDate one hour ahead gives 3600000 and is kept; EndDate equal to now
                        // gives 0 and is dropped.
                        if (TimeUtils.getTimeSpanByNow(it.EndDate, TimeConstants.MSEC) > 0) {
                            add(it)
                        }
                    }
            } catch (e: Exception) {
            }
        }

        /**
         * 根据空间编号获取广告
         */
        fun getAdvertBySpaceCode(spaceCode: String) =
            ArrayList<AdvertEntity>().apply {
                // On an exception the list holds whatever was added before it, possibly nothing.
                try {
                    LitePal.where("AdvertSpaceCode = ?", spaceCode)
                        .find(AdvertEntity::class.java)?.forEach {
                            if (TimeUtils.getTimeSpanByNow(it.EndDate, TimeConstants.MSEC) > 0) {
                                add(it)
                            }
                        }
                } catch (e: Exception) {
                }
            }

        /**
         * 添加通知
         */
        fun addNoticeList(list: List<ArticleEntity>) {
            // Rows are saved in list order, so ordering by id ascending in getNoticeTop20 returns
            // the first 20 of the latest list.
            LitePal.deleteAll(ArticleEntity::class.java)
            list.forEach {
                it.save()
            }
        }

        /**
         * 获取Top20 通知信息
         */
        fun getNoticeTop20(): List<ArticleEntity> {
            return try {
                // With fewer than 20 stored notices, all of them are returned.
                LitePal.order("id asc").limit(20).find(ArticleEntity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList<ArticleEntity>()
            }
        }

        /**
         * 添加推荐应用
         */
        fun addRecommendAppList(list: List<AppEntity>) {
            // An empty list just clears the table.
            LitePal.deleteAll(AppEntity::class.java)
            list.forEach {
                it.save()
            }
        }

        /**
         * 获取推荐应用
         */
        fun getRecommendAppList(): List<AppEntity> {

            return try {
                // On a query error this prints the stack trace and returns an empty list.
                LitePal.findAll(AppEntity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
        }


        /**
         * 添加本地安装APP信息
         */
        fun addLocalAppInfoList(list: List<AppInfoEntity>) {
            // Called from the uploadLocalAppSetInfo scan, so each upload refreshes this table.
            LitePal.deleteAll(AppInfoEntity::class.java)
            list.forEach {
                it.save()
            }
        }

        /**
         * 获取本地APP列表
         */
        fun getLocalAppInfoList(): List<AppInfoEntity> {

            return try {
                // On a query error this prints the stack trace and returns an empty list.
                LitePal.findAll(AppInfoEntity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
        }
    }

}
