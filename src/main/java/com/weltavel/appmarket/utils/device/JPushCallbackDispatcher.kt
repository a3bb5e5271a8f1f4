package com.weltavel.appmarket.utils.device

import android.content.Context
import cn.jpush.android.api.JPushMessage
import com.orhanobut.logger.Logger

/**
 * Receives the push client's tag, alias and mobile-number results (from FYJPushMessageReceiver)
 * and keeps the last alias result, so the app knows whether its alias is set.
 */
class JPushCallbackDispatcher private constructor() {
    var lastAliasResult: JPushMessage? = null
        private set

    fun onTagOperatorResult(context: Context, message: JPushMessage) = log("tag", message)

    fun onCheckTagOperatorResult(context: Context, message: JPushMessage) = log("check tag", message)

    fun onAliasOperatorResult(context: Context, message: JPushMessage) {
        lastAliasResult = message
        log("alias", message)
    }

    fun onMobileNumberOperatorResult(context: Context, message: JPushMessage) = log("mobile number", message)

    private fun log(operation: String, message: JPushMessage) {
        Logger.t("JPush").d("$operation result: sequence ${message.sequence}, error ${message.errorCode}, alias ${message.alias}")
    }

    companion object {
        private val instance = JPushCallbackDispatcher()

        @JvmStatic
        fun getInstance(): JPushCallbackDispatcher = instance
    }
}
