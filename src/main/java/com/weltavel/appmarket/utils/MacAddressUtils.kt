package com.weltavel.appmarket.utils

import android.content.Context
import com.blankj.utilcode.util.DeviceUtils

/**
 * The device's MAC address ("" when it can't be read).
 */
object MacAddressUtils {
    @Suppress("UNUSED_PARAMETER")
    fun getAdresseMAC(context: Context?): String = try {
        DeviceUtils.getMacAddress()
    } catch (e: Exception) {
        ""
    }
}
