package com.weltavel.appmarket.request

import com.weltavel.appmarket.api.MiscApi
import com.weltavel.appmarket.net.http.json.RetrofitFactory
import com.weltavel.appmarket.net.rx.rxbus.SchedulerUtils
import io.reactivex.Observable

class  VersionRequest {
    /**
     * Here the caller picks the timeout; the other requests hardcode 15 or 30.
     */
    fun getVersion(timeout: Long, type: Int): Observable<String> {
        return RetrofitFactory
                .getRetrofitToString(timeout)
                .create(MiscApi::class.java)
                .getVersion(type)
                .compose(SchedulerUtils.ioToMain<String>())
    }
}
