/*
 * Reports a nullable result of type T, or an error message.
 */
package com.weltavel.appmarket.callback

interface ResultCallback<in T> {
    fun onSucceed(succeed: T?)
    fun onError(error: String)
}
