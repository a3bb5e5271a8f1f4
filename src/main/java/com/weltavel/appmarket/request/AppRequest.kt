/*
 * Wraps the AppApi endpoints, and every network call builds its client through
 * RetrofitClient.getRetrofitToString(30). Most methods return the call as an Observable<String> of
 * raw response text, usually composed with SchedulerUtils.ioToMain. Methods that send device data
 * read AppPreferences.getDeviceInfo() each time they run. updateInstallApp and both
 * updateCalculationCount overloads subscribe on their own and return nothing. The message overload
 * saves each parsed reply with AppPreferences.saveJson under "mainUploadID", the same name from
 * which the list overload reads the id it sends.
 */
package com.weltavel.appmarket.request

import android.content.Context
import android.text.TextUtils
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.bean.UploadAPPSetEntity
import com.weltavel.appmarket.bean.UploadResultEntity
import com.weltavel.appmarket.api.AppApi
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.json.RetrofitClient
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.utils.AppPreferences
import com.weltavel.device.DeviceInfo
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.MediaType
import okhttp3.RequestBody

class AppRequest {
    /**
     * No scheduler transformer is composed here, so threading follows whatever the subscriber sets
     * up. The defaults request page 1 with 10 items and an empty keyWords.
     */
    fun getAppList(pageSize: Int = 10, pageNum: Int = 1, keyWords: String = ""): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppList(pageSize, pageNum, keyWords)
    }

    fun getAppList(pageSize: Int, pageNum: Int, type: Int, sort: Int, status: Int, keyWords: String): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppList(pageSize, pageNum, type, sort, status, keyWords)
                .compose(SchedulerUtils.ioToMain<String>())
    }

    fun getAppListByCategoryCode(pageSize: Int, pageNum: Int, type: Int, sort: Int, categoryCode: String, keyWords: String): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppListByCategoryCode(pageSize, pageNum, type, sort, categoryCode, keyWords)
                .compose(SchedulerUtils.ioToMain<String>())
    }

    /**
     * Like the short getAppList overload, this is returned without a scheduler transformer; type
     * defaults to 0.
     */
    fun getAppPackageDetailByPackageCode(packageCode: String, type: Int = 0): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppPackageDetailByPackageCode(packageCode, type)
    }

    //AppPackage专题列表
    fun getAppPackageList(pageSize: Int = 10, pageNum: Int = 1, keyWords: String = ""): Observable<String> {
        // Device info is read from AppPreferences on every call rather than held in a field, so
        // each request carries the value stored at that moment.
        val deviceInfo = AppPreferences.getDeviceInfo()
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppPackageList(pageSize, pageNum, keyWords, deviceInfo)
                .compose(SchedulerUtils.ioToMain<String>())
    }

    /**
     * Unlike the other paged methods, pageSize and pageNum default to 0 here, and no scheduler
     * transformer is composed.
     */
    fun getAppPackageListByCode(categoryCode: String = "", pageSize: Int = 0, pageNum: Int = 0): Observable<String> {
        val deviceInfo = AppPreferences.getDeviceInfo()
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppPackageListByCode(categoryCode, pageSize, pageNum, deviceInfo)
    }

    fun getAppPackageDetail(appId: Int = 0, versionId: Int = 0): Observable<String> {
        val deviceInfo = AppPreferences.getDeviceInfo()
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppPackageDetail(appId, versionId, deviceInfo)
                .compose(SchedulerUtils.ioToMain<String>())
    }

    fun getGuessAppList(count: Int): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getGuessAppList(count)
                .compose(SchedulerUtils.ioToMain<String>())
    }

    /**
     * Serializes the whole key list into one JSON string with GsonUtils and posts it as the
     * request body.
     */
    fun getAppListByAppkey(appKeyList: ArrayList<String>): Observable<String> {
        val json = GsonUtils.objectToJson(appKeyList)

        // The media type marks the body as JSON, and OkHttp encodes the string with the charset it
        // names, here UTF-8.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)



        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppListByAppkey(requestBody)
    }

    fun getAppDetail(appId: Int): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppDetail(appId)
                .compose(SchedulerUtils.ioToMain<String>())
    }

    fun getRelevantAppList(pageSize: Int = 10, pageNum: Int = 1, id: Int): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getRelevantAppList(pageSize, pageNum, id)
                .compose(SchedulerUtils.ioToMain<String>())
    }

    /**
     * Composes SchedulerUtils.ioToIo where the list queries use ioToMain, and the device info goes
     * in as the mDeviceInfo argument.
     */
    fun updateAppDownLoadCount(appIDs: String): Observable<String> {
        val deviceInfo = AppPreferences.getDeviceInfo()
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .updateAppDownLoadCount(appIDs, mDeviceInfo = deviceInfo)
                .compose(SchedulerUtils.ioToIo<String>())
    }

    /**
     * type is passed on as isResume and defaults to 0; like updateAppDownLoadCount, this uses
     * ioToIo.
     */
    fun downLoadApp(appIDs: String, type: Int = 0): Observable<String> {
        val deviceInfo = AppPreferences.getDeviceInfo()
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .downLoadApp(appIDs, deviceInfo = deviceInfo, isResume = type)
                .compose(SchedulerUtils.ioToIo<String>())
    }

    /**
     * Reports an installed app and returns nothing. The method subscribes itself, and its empty
     * handlers drop both the reply and any error.
     */
    fun updateInstallApp(context: Context, packageName: String, appName: String, appID: Int) {
        var imei1 = ""
        var imei2 = ""
        var meid = ""
        var deviceInfo = ""
        // -1 and the empty strings are what the server receives for any value that could not be
        // read.
        var userID = -1
        try {
            userID = DeviceInfo.getIntUserId(DeviceInfo.getZipComment(context))
            imei1 = DeviceInfo.getIMEI1(context)
            imei2 = DeviceInfo.getIMEI2(context)
            meid = DeviceInfo.getMeid(context)
            deviceInfo = AppPreferences.getDeviceInfo()

        } catch (e: Exception) {
            // values read before the failure are kept, the rest stay empty
        }

        // Passing onError to subscribeBy stops RxJava from treating a failed request as an
        // unhandled error. The Disposable is not kept, so nothing here can cancel the call.
        RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .updateInstallApp(userID, imei1, imei2, meid, packageName, appName, appID, deviceInfo)
                .compose(SchedulerUtils.ioToIo<String>())
                .subscribeBy(onNext = {

                }, onError = {

                }, onComplete = {

                })
    }

    /**
     * Does nothing for a null list. Otherwise it serializes the list with GsonUtils and sends it
     * along with the id of the stored UploadResultEntity.
     */
    fun updateCalculationCount(context: Context, list: List<UploadAPPSetEntity>?) {
        if (list != null) {
            val json = GsonUtils.objectToJson(list)
            // last upload result, stored as json under "mainUploadID"
            val appContext = AppMarketApplication.getContext()
            // Parses the "json" entry of the "mainUploadID" preferences file into an
            // UploadResultEntity. When the entry is absent, the empty default is handed to
            // GsonUtils.getPerson.
            val saved: Any? = if (appContext != null) {
                val person = GsonUtils.getPerson(appContext.getSharedPreferences("mainUploadID", Context.MODE_PRIVATE).getString("json", ""), UploadResultEntity::class.java)
                Logger.t("mainUploadID").d(person)
                person
            } else {
                Unit
            }
            // When nothing could be parsed, a fresh UploadResultEntity() supplies the id instead.
            var uploadResultEntity = saved as UploadResultEntity?
            if (uploadResultEntity == null) {
                uploadResultEntity = UploadResultEntity()
            }
            Logger.t("uploadAPPSet").d(uploadResultEntity)
            updateCalculationCount(context, json, uploadResultEntity.id)
        }

    }

    /**
     * Sends the serialized app set with the device identifiers and the given id, subscribing
     * itself and returning nothing.
     */
    fun updateCalculationCount(context: Context, message: String, id: Int) {
        var imei1 = ""
        var imei2 = ""
        // Uses the same fallbacks as updateInstallApp: userID stays -1 and unreadable identifiers
        // go out empty.
        var userID = -1
        var meid = ""
        try {
            userID = DeviceInfo.getIntUserId(DeviceInfo.getZipComment(context))
            imei1 = DeviceInfo.getIMEI1(context)
            imei2 = DeviceInfo.getIMEI2(context)
            meid = DeviceInfo.getMeid(context)

        } catch (e: Exception) {
            // values read before the failure are kept, the rest stay empty
        }
        // Logs every value sent, including the IMEIs and the MEID, which is labelled imei3 in this
        // log line.
        Logger.t("updateCalculationCount").d("\n userID->$userID \nimei1->$imei1 \nimei2->$imei2 \nimei3->$meid \nmessage->$message \nid->$id \n")
        // The raw reply goes to ResponseHandler.handleResponse, and only its onSucceed path has
        // any effect. Errors from the Rx stream and from the handler are both ignored.
        RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .updateCalculationCount(userID, imei1, imei2, meid, message, id)
                .compose(SchedulerUtils.ioToMain<String>())
                .subscribeBy(onNext = {
                    ResponseHandler.handleResponse(it, object : ResultCallback<String?> {
                        override fun onError(error: String) {

                        }

                        override fun onSucceed(succeed: String?) {
                            try {
                                // TextUtils.isEmpty returns true for both null and "", so only a
                                // non-empty reply is parsed; the extra null check lets Kotlin
                                // smart-cast succeed to String.
                                if (!TextUtils.isEmpty(succeed) && succeed != null) {
                                    val uploadResultEntity = GsonUtils.getPerson(succeed, UploadResultEntity::class.java)
                                    // Stores the parsed entity under "mainUploadID", the name the
                                    // list overload reads its id from. An exception while parsing
                                    // or saving is swallowed, and the store is skipped if parsing
                                    // fails.
                                    AppPreferences.saveJson("mainUploadID", uploadResultEntity)
                                }

                            } catch (e: Exception) {

                            }
                        }
                    })
                }, onError = {

                }, onComplete = {

                })
    }

    /**
     * Fetches the child categories of categoryCode, composed with ioToMain like the other list
     * queries.
     */
    fun getAppCategorySonList(categoryCode: String): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(AppApi::class.java)
                .getAppCategorySonList(categoryCode)
                .compose(SchedulerUtils.ioToMain<String>())
    }
}
