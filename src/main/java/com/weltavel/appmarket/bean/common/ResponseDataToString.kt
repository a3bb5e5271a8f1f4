/*
 * Holds a status code together with its payload kept as a raw string. Because data is nullable,
 * toString prints 'null' when data is set to null.
 */
package com.weltavel.appmarket.bean.common

class ResponseDataToString
{
    var statusCode: String = ""
    var data: String? = ""

    override fun toString(): String
    {
        return "ResponseDataToString(statusCode='$statusCode', data='$data')"
    }
}
