/*
 * Four string hooks: streamed messages, errors, failures and success.
 */
package com.weltavel.appmarket.callback

interface StreamCallback {
    fun onMessage(message: String)
    fun onError(error: String)
    fun onFailure(failure: String)
    fun onSucceed(succeed: String)
}
