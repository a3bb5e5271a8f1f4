package com.weltavel.appmarket.utils

import com.blankj.utilcode.util.EncryptUtils

/**
 * MD5 of a string as lower-case hex.
 */
object MD5Utils {
    fun encode(text: String): String = EncryptUtils.encryptMD5ToString(text).toLowerCase()
}
