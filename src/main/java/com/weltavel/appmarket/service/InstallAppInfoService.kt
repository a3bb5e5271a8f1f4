package com.weltavel.appmarket.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.bean.UploadAPPSetEntity
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.AppPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class InstallAppInfoService : Service() {
    /**
     * The minimum gap between uploads. The last upload time is kept in preferences, so the gap
     * also holds across restarts.
     */
    private var uploadTime = 60 * 1000L   //上传的时间间隔
    /**
     * Every 120 s the schedule checks whether an upload is due.
     */
    private var retryDelayMillis = 120 * 1000L      //定时任务执行的时间间隔
    private var maxUploadCount = 24                 //最多上传的次数

    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        scheduleUpload(true)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 定时上传安装应用列表
     */
    private fun scheduleUpload(enable: Boolean) {
        if (!enable) {
            return
        }
        // Handler() binds to the calling thread's looper. onCreate runs on the main thread, so
        // this runnable runs there too.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                try {
                    val count = AppPreferences.getUploadCount()
                    // The persisted count caps uploads at 24 across all service starts. Once it is
                    // reached the chain stops without rescheduling.
                    if (count >= maxUploadCount) {
                        scheduleUpload(false)
                        return
                    }
                    val time = AppPreferences.getUploadTime()
                    // If the last upload was 30 s ago it is skipped; if 90 s ago, it runs.
                    if (System.currentTimeMillis()  - time > uploadTime) {
                        Observable
                            .create<List<UploadAPPSetEntity>> {
                                // The installed-app scan runs on the io scheduler, off the main
                                // thread.
                                val list = AppInstallHelper.scanInstallApp(AppMarketApplication.holder.context)
                                AdvertManager.helper.addLocalAppInfoList(list)
                                val uploadList = ArrayList<UploadAPPSetEntity>()
                                for (app in list) {
                                    val appInfo = UploadAPPSetEntity()
                                    appInfo.appName = app.appName
                                    appInfo.appSize = app.appSize
                                    appInfo.appVersion = app.appVersion
                                    appInfo.pkgName = app.pkgName
                                    uploadList.add(appInfo)
                                }
                                it.onNext(uploadList)
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy (onNext = {
                                if (it != null) {
                                    AppRequest().updateCalculationCount(AppMarketApplication.holder.context, it)
                                    AppPreferences.instance.saveUploadTime(System.currentTimeMillis())
                                    // count was read before the scan started. Time and count are
                                    // saved only after onNext delivers a list.
                                    AppPreferences.instance.saveUploadCount(count + 1)
                                }
                            }, onComplete =  {
                            }, onError = {
                            })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The check is rescheduled after every tick, even when skipped or after an
                // exception.
                scheduleUpload(true)
            }
        }, retryDelayMillis)
    }

    @SuppressLint("WrongConstant")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // The return value comes from the base class. START_STICKY is passed as the flags
        // argument, hence the suppressed lint warning.
        return super.onStartCommand(intent, Service.START_STICKY, startId)
    }

    inner class LocalBinder : Binder() {
        fun getService(): InstallAppInfoService {
            return this@InstallAppInfoService
        }
    }
}
