/*
 * Stores the wifiDownload and deleteApk on/off flags in the "setting" preference file through
 * SPUtils. The getters fall back to SPUtils's default of false for a missing key, so
 * containsSettingKey is how a caller can tell "never set" apart from "false".
 */
package com.weltavel.appmarket.utils

import com.blankj.utilcode.util.SPUtils

/**
 * 设置
 */
internal object SettingsStore {
    const val settingsFileName = "setting"

    const val wifiDownloadKey = "wifiDownload"
    const val deleteApkKey = "deleteApk"

    fun saveSettingWifiDownload(enable: Boolean) {
        SPUtils.getInstance(settingsFileName).put(wifiDownloadKey, enable)
    }

    fun getSettingWifiDownload(): Boolean {
        return SPUtils.getInstance(settingsFileName).getBoolean(wifiDownloadKey)
    }

    fun saveSettingDeleteApk(enable: Boolean) {
        SPUtils.getInstance(settingsFileName).put(deleteApkKey, enable)
    }

    fun getSettingDeleteApk(): Boolean {
        return SPUtils.getInstance(settingsFileName).getBoolean(deleteApkKey)
    }

    fun containsSettingKey(key: String): Boolean {
        return SPUtils.getInstance(settingsFileName).contains(key)
    }
}
