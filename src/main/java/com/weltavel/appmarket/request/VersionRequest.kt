/*
 * Requests version information of a given type from MiscApi. Unlike the other request classes, the
 * caller supplies the getRetrofitToString argument. The raw response string is returned composed
 * with SchedulerUtils.ioToMain.
 */
package com.weltavel.appmarket.request

import com.weltavel.appmarket.api.MiscApi
import com.weltavel.appmarket.json.RetrofitClient
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class  VersionRequest {
    fun getVersion(timeout: Long, type: Int): Observable<String> {
        return RetrofitClient
                .getRetrofitToString(timeout)
                .create(MiscApi::class.java)
                .getVersion(type)
                .compose(SchedulerUtils.ioToMain<String>())
    }
}
