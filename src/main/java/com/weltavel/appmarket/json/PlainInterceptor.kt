/*
 * Passes each request on unchanged, rebuilt from its own builder with no headers added.
 * createClient installs it first.
 */
package com.weltavel.appmarket.json

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

object PlainInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val newBuilder = chain.request().newBuilder()

        return chain.proceed(newBuilder.build())
    }
}
