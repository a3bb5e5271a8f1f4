/*
 * Adds a JSON UTF-8 Content-Type header to every outgoing request before passing it down the
 * OkHttp chain. createJsonClient installs it.
 */
package com.weltavel.appmarket.json

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

object JsonContentInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val newBuilder = chain.request().newBuilder() // 添加Content-Type 增加请求头指定类型需要的对应的header
        newBuilder.addHeader("Content-Type", "application/json;charset=UTF-8")

        return chain.proceed(newBuilder.build())
    }
}
