/*
 * Maps HTTP status codes to user-facing failure text. Each message is built through
 * ResponseHandler.responseFailureMsg, so the wording changes to a network-check hint when the
 * device is offline.
 */
package com.weltavel.appmarket.json

/**
 * Http状态
 *
 */
class HttpStatus {
    /**
     * The companion is named ErrorMessages, so both HttpStatus.getErrorMessage and
     * HttpStatus.ErrorMessages.getErrorMessage reach the same function.
     */
    companion object ErrorMessages {

        // 200 OK //客户端请求成功
        const val OK = 200

        // 401 Unauthorized 请求要求用户的身份认证
        const val UNAUTHORIZED = 401

        // 403 Forbidden  //服务器理解请求客户端的请求，但是拒绝执行此请求
        const val FORBIDDEN = 403

        // 404 Not Found //服务器无法根据客户端的请求找到资源（网页）
        const val NOT_FOUND = 404

        // 408 Request Timeout  //服务期等候请求时发生超时
        const val REQUEST_TIMEOUT = 408

        // 500 服务内部错误
        const val INTERNAL_ERROR = 500

        // 502 Bad Gateway //作为网关或者代理工作的服务器尝试执行请求时，从远程服务器接收到了一个无效的响应
        const val BAD_GATEWAY = 502

        // 503 Service Unavailable  //服务不可用
        const val SERVICE_UNAVAILABLE = 503

        // 504 Gateway Timeout  //作为网关或者代理工作的服务器尝试执行请求时，未能及时从上游服务器（URI标识出的服务器，例如HTTP、FTP、LDAP）或者辅助服务器（例如DNS）收到响应。
        const val GATEWAY_TIMEOUT = 504

        /**
         * Example: 404 while connected gives "很抱歉，未找到页面，请稍后重试。". While offline, every code, listed
         * or not, gives the same network hint.
         */
        fun getErrorMessage(statusCode: Int): String {
            return when (statusCode) {
                // Even 200 yields failure text, because this function never returns a success
                // message.
                OK -> ResponseHandler.responseFailureMsg("数据异常")
                UNAUTHORIZED -> ResponseHandler.responseFailureMsg("未授权")
                FORBIDDEN -> ResponseHandler.responseFailureMsg("禁止访问")
                NOT_FOUND -> ResponseHandler.responseFailureMsg("未找到页面")
                REQUEST_TIMEOUT -> ResponseHandler.responseFailureMsg("请求超时")
                INTERNAL_ERROR -> ResponseHandler.responseFailureMsg("服务器异常")
                BAD_GATEWAY -> ResponseHandler.responseFailureMsg("无效网关")
                SERVICE_UNAVAILABLE -> ResponseHandler.responseFailureMsg("服务器异常")
                GATEWAY_TIMEOUT -> ResponseHandler.responseFailureMsg("网关超时")
                else -> {
                    // Any code not listed, including other 4xx and 5xx values, falls back to the
                    // generic busy message.
                    ResponseHandler.responseFailureMsg("服务器繁忙")
                }
            }
        }
    }
}
