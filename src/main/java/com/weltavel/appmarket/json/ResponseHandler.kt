/*
 * Turns server replies and thrown errors into calls on the app's callbacks. Replies carry a string
 * status code: "10000000" sends the payload to onSucceed, and any other code goes to onError. One
 * handleResponse takes an already-parsed ResponseData, and the other parses a raw string first.
 * handleError covers exceptions and reports a numeric code with text from HttpStatus.
 */
package com.weltavel.appmarket.json

import com.orhanobut.logger.Logger
import com.blankj.utilcode.util.NetworkUtils
import com.weltavel.appmarket.bean.common.ResponseData
import com.weltavel.appmarket.bean.common.ResponseDataToString
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback

import retrofit2.HttpException

class ResponseHandler {
    companion object helper {
        /**
         * Connectivity is checked at call time, so the same failure reads as a server problem when
         * online and as a network problem when offline.
         */
        fun responseFailureMsg(): String {
            return if (NetworkUtils.isConnected()) {
                "很抱歉，系统繁忙，请稍后重试。"
            } else {
                "检查网络连接情况，请稍后重试。"
            }
        }

        /**
         * Example: "超时" while online gives "很抱歉，超时，请稍后重试。". When offline, the given text is
         * dropped.
         */
        fun responseFailureMsg(msg: String): String {
            return if (NetworkUtils.isConnected()) {
                "很抱歉，$msg，请稍后重试。"
            } else {
                "检查网络连接情况，请稍后重试。"
            }
        }


        fun <T> handleResponse(data: ResponseData<T>?, listener: ResultCallback<in T>) {
            Logger.t("handleResponse").d(data)

            if (data != null) {

                when (data.StatusCode) {

                    "10000000" -> {// 成功

                        listener.onSucceed(data.Data)

                    }
                    "00000063" -> {
                        // For "00000063", the payload converted to text becomes the error message
                        // instead of the status code.
                        listener.onError(data.Data.toString())
                    }
                    else -> listener.onError(data.StatusCode)
                }
            } else {
                listener.onError("很抱歉，数据返回异常，请稍后重试")
            }

        }


        fun handleResponse(s: String?, listener: ResultCallback<in String>) {
            Logger.t("handleResponse").d(s)
            val data = FastJsonUtils.getPerson(s, ResponseDataToString::class.java)

            if (data != null) {
                when (data.statusCode) {
                    "10000000" -> {// 成功
                        listener.onSucceed(data.data)
                    }
                    "00000063" -> {
                        // A missing payload becomes an empty message, so onError still receives a
                        // String.
                        listener.onError(data.data ?: "")
                    }
                    "00000037" -> {
                        listener.onError(data.statusCode)
                    }
                    else -> listener.onError(data.statusCode)
                }
            } else {
                listener.onError("很抱歉，数据返回异常，请稍后重试")
            }
        }

        /**
         * Only an HttpException carries a status. Anything else, including null, reports -1 with
         * the busy text.
         */
        fun handleError(e: Throwable?, listener: ErrorCodeCallback) {
            if (e != null && e is HttpException) {
                val code = e.code()
                val response = e.response()
                val status = e.message()
                Logger.t("handleResponse").d(code.toString() + "  " + HttpStatus.getErrorMessage(code))
                listener.onError(code, HttpStatus.getErrorMessage(code))
            } else {
                e?.printStackTrace()
                listener.onError(-1, responseFailureMsg("系统繁忙"))
            }
        }
    }

}
