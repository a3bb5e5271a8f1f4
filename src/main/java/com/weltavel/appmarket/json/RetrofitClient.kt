/*
 * Builds the Retrofit instances used to call the market server. One shared instance is made when
 * the object is first accessed, using a 30-second client. Every other function builds a new
 * Retrofit and OkHttpClient per call. They are chosen by main or backup base URL, Gson or string
 * conversion, and plain or JSON-content client.
 */
package com.weltavel.appmarket.json

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClient {
    // The setting "appmarket.server" (a JVM system property) points the app at another server, such as
    // the stand-in of stubs/ on this machine; without it the app talks to its own server.
    private val baseUrl: String
        get() = System.getProperty("appmarket.server", "https://api4.market.example")
    /**
     * Base URL for every Retrofit7001 builder. The appmarket.server setting does not change it.
     */
    private var backupBaseUrl = "https://api.market.example"
    /**
     * Only the shared instance uses this value. The builders take their timeout as a parameter and
     * apply it to both connect and read.
     */
    private var timeoutSeconds: Long = 30
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit

    val instance: Retrofit
        get() = retrofit


    /**
     * okHttpClient must be assigned before the builder reads it. Retrofit tries converter
     * factories in the order added and uses the first that accepts a type, so Gson is asked before
     * Scalars.
     */
    init {

        okHttpClient = createClient(timeoutSeconds)
        retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()) //Json 解析
                .addConverterFactory(ScalarsConverterFactory.create()) //String 解析
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(okHttpClient)
                .build()
    }

    /**
     * Interceptors run in the order added: PlainInterceptor, then BASIC logging, which prints
     * request and response lines but no headers or bodies.
     */
    private fun createClient(timeout: Long): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(PlainInterceptor)
                .addInterceptor(HttpLoggingInterceptor(HttpLogger).setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS).build()
    }

    /**
     * Same as createClient, except the JSON Content-Type interceptor runs first and logging goes
     * through JsonHttpLogger.
     */
    private fun createJsonClient(timeout: Long): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(JsonContentInterceptor)
                .addInterceptor(HttpLoggingInterceptor(JsonHttpLogger).setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS).build()
    }


    // Retrofit ---------------------------------------------------------------------------
    fun getRetrofitToJson(timeout: Long): Retrofit {
        // Each call creates a fresh OkHttpClient, so it shares no connection pool with the shared
        // instance or with earlier calls.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())//Json 解析
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(createClient(timeout))
                .build()
    }

    /**
     * Only Scalars is registered, so service methods must return String or primitive bodies, such
     * as Observable<String>.
     */
    fun getRetrofitToString(timeout: Long): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())//String 解析
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(createClient(timeout))
                .build()
    }

    // Retrofit json ---------------------------------------------------------------------------
    fun getRetrofitJsonByJson(timeout: Long): Retrofit {
        // Main URL with JSON Content-Type requests and Gson conversion.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(createJsonClient(timeout))
                .build()
    }

    /**
     * Main URL with JSON Content-Type requests and string responses, for services that return raw
     * JSON text.
     */
    fun getRetrofitJsonByString(timeout: Long): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(createJsonClient(timeout))
                .build()
    }

    // Retrofit7001 ---------------------------------------------------------------------------
    fun getRetrofit7001ToJson(timeout: Long): Retrofit {
        // Backup-URL counterpart of getRetrofitToJson.
        return Retrofit.Builder()
                .baseUrl(backupBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(createClient(timeout))
                .build()
    }

    /**
     * Backup-URL counterpart of getRetrofitToString.
     */
    fun getRetrofit7001ToString(timeout: Long): Retrofit {
        return Retrofit.Builder()
                .baseUrl(backupBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(createClient(timeout))
                .build()
    }
    // Retrofit7001 json ---------------------------------------------------------------------------

    fun getRetrofit7001JsonByJson(timeout: Long): Retrofit {
        // Backup URL with JSON Content-Type requests and Gson conversion.
        return Retrofit.Builder()
                .baseUrl(backupBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(createJsonClient(timeout))
                .build()
    }

    /**
     * Backup URL with JSON Content-Type requests and string responses. Like every builder here, it
     * makes a new client on each call.
     */
    fun getRetrofit7001JsonByString(timeout: Long): Retrofit {
        return Retrofit.Builder()
                .baseUrl(backupBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava 支持
                .client(createJsonClient(timeout))
                .build()
    }
}
