/*
 * Fetches adverts and articles from MiscApi as raw response strings. Each call builds its client
 * through RetrofitClient.getRetrofitToString and composes SchedulerUtils.ioToMain before returning
 * the Observable.
 */
package com.weltavel.appmarket.request

import com.weltavel.appmarket.api.MiscApi
import com.weltavel.appmarket.json.RetrofitClient
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class AdvertArticleRequest {
    fun getAdvertList(advertSpaceCode: String): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(15)
                .create(MiscApi::class.java)
                .getAdvertList(advertSpaceCode)
                .compose(SchedulerUtils.ioToMain<String>())
    }

    /**
     * The defaults ask for page 1 with ten articles. This call passes 30 to getRetrofitToString,
     * while the advert list passes 15.
     */
    fun getArticleList(code: String, pageSize: Int = 10, pageNum: Int = 1): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(30)
                .create(MiscApi::class.java)
                .getArticleList(code, pageSize, pageNum)
                .compose(SchedulerUtils.ioToMain<String>())
    }

}
