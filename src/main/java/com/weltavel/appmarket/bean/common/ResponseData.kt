/*
 * Generic wrapper that pairs a string status code with a payload of type T. As a data class, it
 * derives equality and copy from both values.
 */
package com.weltavel.appmarket.bean.common

data class ResponseData<T>(var StatusCode: String, var Data: T)
