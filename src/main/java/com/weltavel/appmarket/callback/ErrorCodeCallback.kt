/*
 * Receives a failure as a numeric code plus a message.
 */
package com.weltavel.appmarket.callback

interface ErrorCodeCallback {
    fun onError(code: Int, error: String)
}
