package com.weltavel.appmarket.api

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * App API 接口
 */
interface AppApi {
    /**
     * 获取应用列表
     */
    @GET("/api/AppStore/App/GetAppList?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppList(@Query("pageSize") pageSize: Int,
                   @Query("pageIndex") pageIndex: Int,
                   @Query("isTop") isTop: Int,
                   @Query("isHot") isHot: Int,
                   @Query("categoryID") categoryID: Int,
                   @Query("keyWords") keyWords: String): Observable<String>

    /**
     * 获取应用列表
     */
    @GET("/api/AppStore/App/GetAppList?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppList(@Query("pageSize") pageSize: Int,
                   @Query("pageIndex") pageIndex: Int,
                   @Query("keyWords") keyWords: String): Observable<String>

    /**
     * 获取应用列表
     */
    @GET("/api/AppStore/App/GetAppList?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppListByCategoryCode(@Query("pageSize") pageSize: Int,
                                 @Query("pageIndex") pageIndex: Int,
                                 @Query("isTop") isTop: Int,
                                 @Query("isHot") isHot: Int,
                                 @Query("categoryCode") categoryCode: String,
                                 @Query("keyWords") keyWords: String): Observable<String>

    /**
     * 根据AppKey获取应用列表
     */
    @POST("/api/appstore/app/GetAppListByAppKey\n?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppListByAppkey(@Body requestBody: RequestBody): Observable<String>

    /**
     * 获取应用详情
     */
    @GET("/api/AppStore/App/GetAppDetail?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppDetail(@Query("appId") appId: Int): Observable<String>

    /**
     * 下载应用
     */
    @FormUrlEncoded
    @POST("/api/AppStore/App/DownloadApps?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun downLoadApp(@Field("AppIDs") appIDs: String, @Field("deviceInfo") deviceInfo: String, @Field("isResume") isResume: Int = 0): Observable<String>

    /**
     * 获取猜你喜欢列表
     *
     * @param count
     * 数量
     */
    @GET("/api/appstore/app/GetGuessAppList\n" + "?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getGuessAppList(@Query("count") count: Int): Observable<String>

    /**
     * 获取相关应用列表
     */
    @GET("/api/AppStore/App/GetRelevantAppList?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getRelevantAppList(@Query("pageSize") pageSize: Int, @Query("pageIndex") pageIndex: Int, @Query("appId") appId: Int): Observable<String>

    /**
     * 获取应用类型子列表
     */
    @GET("/api/AppStore/APPCategory/GetAppCategorySonList\n?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppCategorySonList(@Query("categoryCode") categoryID: String): Observable<String>

    /**
     * 获取应用套餐列表
     */
    @GET("/api/AppStore/App/GetAppPackageList?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppPackageList(@Query("pageSize") pageSize: Int,
                          @Query("pageIndex") pageIndex: Int,
                          @Query("keyWords") keyWords: String,
                          @Query("deviceInfo") mDeviceInfo: String): Observable<String>

    /**
     * 获取应用套餐列表
     */
    @GET("/api/AppStore/APPPackage/GetAppPackageList\n?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppPackageListByCode(@Query("categoryCode") categoryCode: String,
                                @Query("isTop") isTop: Int,
                                @Query("isHot") isHot: Int,
                                @Query("deviceInfo") mDeviceInfo: String): Observable<String>

    /**
     * 获取应用套餐详情
     */
    @GET("/api/AppStore/APPPackage/GetAppPackageDetail\n?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppPackageDetail(@Query("appPackageID") appPackageID: Int,
                            @Query("isTop") isTop: Int,
                            @Query("deviceInfo") mDeviceInfo: String): Observable<String>

    /**
     * 获取应用套餐详情
     */
    @GET("api/AppStore/APPPackage/GetAppPackageDetailByPackageCode\n?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAppPackageDetailByPackageCode(@Query("packageCode") packageCode: String,
                                         @Query("isTop") isTop: Int): Observable<String>

    /**
     * 记录安装应用
     */
    @FormUrlEncoded
    @POST("/api/AppStore/App/InstallApp?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun updateInstallApp(@Field("userid") userid: Int, @Field("imei") imei: String, @Field("imei2") imei2: String, @Field("imei3") imei3: String,
                         @Field("packageName") packageName: String, @Field("appName") appName: String, @Field("appID") appID: Int,
                         @Field("deviceInfo") deviceInfo: String): Observable<String>

    /**
     * 记录计算次数
     */
    @FormUrlEncoded
    @POST("/api/AppStore/App/CalculationCount?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun updateCalculationCount(@Field("userid") userid: Int, @Field("imei") imei: String, @Field("imei2") imei2: String, @Field("imei3") imei3: String,
                               @Field("message") message: String, @Field("id") id: Int): Observable<String>

    /**
     * 记录下载应用
     */
    @FormUrlEncoded
    @POST("/api/AppStore/App/UpdateAppDownLoadCount?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun updateAppDownLoadCount(@Field("AppIDs") appID: String, @Field("deviceInfo") mDeviceInfo: String): Observable<String>

}
