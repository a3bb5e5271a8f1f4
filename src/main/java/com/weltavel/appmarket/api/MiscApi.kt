package com.weltavel.appmarket.api

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 其他 API 接口
 */
interface MiscApi {

    /**
     * 获取文章列表
     */
    @GET("/API/Article/GetArticleList?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getArticleList(@Query("Code") code: String, @Query("PageSize") pageSize: Int, @Query("PageIndex") pageIndex: Int): Observable<String>

    /**
     * 获取广告列表
     */
    @GET("/api/Advert/Advert/GetAdvertListBySpaceCode?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getAdvertList(@Query("AdvertSpaceCode") code: String): Observable<String>

    /**
     * 获取版本信息
     */
    @GET("/API/AppVersion/GetAppVersion?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun getVersion(@Query("versionCode") versionCode: Int): Observable<String>

    /**
     * 提交用户建议
     */
    @FormUrlEncoded
    @POST("/API/Opinion/AddOpinion?clientID=YOUR_CLIENT_ID&authKey=YOUR_AUTH_KEY")
    fun addOpinion(@Field("CacheKey") cacheKey: String,
                   @Field("OpinionContent") content: String,
                   @Field("Email") email: String): Observable<String>
}
