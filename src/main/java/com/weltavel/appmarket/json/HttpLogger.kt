/*
 * Sends each OkHttp logging-interceptor line to the Logger library under the "http" tag.
 */
package com.weltavel.appmarket.json

import com.orhanobut.logger.Logger

import okhttp3.logging.HttpLoggingInterceptor

object HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {

        Logger.t("http").d(message)
    }
}
