package com.weltavel.appmarket.json

import com.a.a.j

import okhttp3.logging.HttpLoggingInterceptor

object HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {

        j.t("http").d(message)
    }
}
