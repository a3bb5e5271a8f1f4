/*
 * Keeps small values in SharedPreferences, putting each value in its own private preference file
 * named by one of the key constants (or by the caller's key) under a fixed inner key such as
 * "json", "int", "count" or "time". Each method first reads the context from
 * AppMarketApplication.holder.context. When that context is null, saves do nothing and the typed
 * getters return 0, 0L, false or "". Writes go through apply(), so a new value can be read at once
 * while the disk write runs in the background. Because the files differ, saveUploadTime and
 * saveInstallTime can both use the inner key "time" without clashing.
 */
package com.weltavel.appmarket.utils

import android.content.Context

import com.orhanobut.logger.Logger
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.device.DeviceInfo

import java.util.UUID

class AppPreferences {
    companion object instance {
        //keys
        const val searchRecommendKey = "SearchRecommend"
        const val searchHistoryKey = "SearchHistory"
        const val vectoringHomeKey = "vectoringHome"
        const val vectoringUserKey = "vectoringUser"
        const val mainTimeKey = "mainTime"
        const val mainUploadCountKey = "mainUploadCount"
        const val mainUploadIdKey = "mainUploadID"
        const val installTimeKey = "installTime"
        const val yybInstallKey = "yybInstall"
        const val wkCuidKey = "wkCUID"
        const val wkResolutionKey = "wkResolution"
        const val wkDpiKey = "wkDPI"
        const val wkJsonKey = "wkJson"

        /**
         * 保存JSON文件
         */
        fun <T> saveJson(key: String, obj: T) {
            // The key also serves as the log tag, and the object is logged before the context
            // check, so it is logged even when nothing gets saved.
            Logger.t(key).d(obj)
            val context = AppMarketApplication.holder.context
            context?.run {
                val sp = this.getSharedPreferences(key, Context.MODE_PRIVATE)
                val editor = sp.edit()
                // A String is stored as given, with no second JSON encoding, so text that is
                // already JSON can be passed in; any other value is converted by
                // GsonUtils.objectToJson.
                when (obj) {
                    is String -> {
                        editor.putString("json", obj)
                    }
                    else -> {
                        editor.putString("json", GsonUtils.objectToJson(obj))
                    }
                }
                editor.apply()
            }
        }

        /**
         * Reads the "json" entry of the named file and hands it to GsonUtils.getPerson along with
         * the class of T; a missing entry is passed on as "". The function must be inline because
         * T is reified.
         */
        private inline fun <reified T> readJson(file: String): T {
            val context = AppMarketApplication.holder.context
            context?.run {
                val sp = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                val data = sp.getString("json", "")
                val content = GsonUtils.getPerson(data, T::class.java)

                Logger.t(file).d(content)
                return content
            }
            // Without a context, Unit is returned in place of the stored object
            return Unit as T
        }

        /**
         * Builds a fresh list and fills it from GsonUtils.getPersons on the stored "json" text.
         * When there is no context, or the parser returns null, the result is an empty list rather
         * than null.
         */
        private inline fun <reified T> readJsonList(file: String): ArrayList<T> {
            val list: ArrayList<T> = arrayListOf()

            val context = AppMarketApplication.holder.context
            context?.run {
                val sp = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                val data = sp.getString("json", "")
                val filter = GsonUtils.getPersons(data, T::class.java)

                filter?.run {
                    list.addAll(filter)
                }
            }

            Logger.t(file).d(list)
            return list
        }

        /**
         * 清除指定文件所有内容
         */
        fun clearInfo(key: String) {
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(key, Context.MODE_PRIVATE)
                // Removes every entry in the file named by key, whichever inner key ("json", "int"
                // or another) wrote it.
                sharedPreferences.edit().clear().apply()
            }
        }

        /**
         * Generic Int slot: the file is named by key and the value sits under the inner key "int",
         * so saveInt and getInt must be given the same key.
         */
        fun saveInt(key: String, value: Int) {
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(key, Context.MODE_PRIVATE)
                sharedPreferences.edit().putInt("int", value).apply()
            }
        }

        fun getInt(key: String): Int {
            var value = 0
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(key, Context.MODE_PRIVATE)
                // A stored 0 and a value that was never saved both read back as 0.
                value = sharedPreferences.getInt("int", 0)
            }
            return value
        }

        /**
         * The upload count lives in the mainUploadCountKey file under "count", and getUploadCount
         * returns 0 when none is stored.
         */
        fun saveUploadCount(count: Int) {
            val file = mainUploadCountKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                sharedPreferences.edit().putInt("count", count).apply()
            }
        }

        fun getUploadCount(): Int {
            var count = 0
            val file = AppPreferences.mainUploadCountKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                count = sharedPreferences.getInt("count", 0)
            }
            return count
        }

        /**
         * The upload time is stored as whatever Long is passed, with no unit applied, and
         * getUploadTime returns 0L when none is stored.
         */
        fun saveUploadTime(time: Long) {
            val file = mainTimeKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                sharedPreferences.edit().putLong("time", time).apply()
            }
        }

        fun getUploadTime(): Long {
            var time = 0L
            val file = AppPreferences.mainTimeKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                time = sharedPreferences.getLong("time", 0L)
            }
            return time
        }

        /**
         * The yybInstall status reads back as false until it is saved.
         */
        fun saveYYBInstallStatus(status: Boolean) {
            val file = yybInstallKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                sharedPreferences.edit().putBoolean("status", status).apply()
            }
        }

        fun getYYBInstallStatus(): Boolean {
            var status = false
            val file = AppPreferences.yybInstallKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                status = sharedPreferences.getBoolean("status", false)
            }
            return status
        }

        fun saveInstallTime(time: Long) {
            val file = installTimeKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                sharedPreferences.edit().putLong("time", time).apply()
            }
        }

        fun getInstallTime(): Long {
            var time = 0L
            val file = AppPreferences.installTimeKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                time = sharedPreferences.getLong("time", 0)
            }
            return time
        }

        fun saveWankaCUID() {
            val file = wkCuidKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val imei = DeviceInfo.getIMEI1(this)
                val androidId = WanKaInfoHelper.getAndroidId(this)
                // The UUID takes androidId.hashCode() as its high 64 bits and imei.hashCode() as
                // its low 64 bits, with sign extension from Int. For hash codes 5 and 7 it prints
                // as "00000000-0000-0005-0000-000000000007".
                val uuid = UUID(androidId.hashCode().toLong(), imei.hashCode().toLong()).toString()
                // The imei, androidId and UUID text are joined in that order, passed to
                // MD5Utils.encode, upper-cased and saved under "cuid".
                val md5 = MD5Utils.encode(imei + androidId + uuid)
                val cuid = md5.toUpperCase()
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                sharedPreferences.edit().putString("cuid", cuid).apply()
            }
        }

        /**
         * Returns "" until saveWankaCUID has run with a context; the elvis guards against
         * getString returning null.
         */
        fun getWankaCUID(): String {
            var cuid = ""
            val file = AppPreferences.wkCuidKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                cuid = sharedPreferences.getString("cuid", "") ?: ""
            }
            return cuid
        }

        /**
         * Resolution, DPI and device info are plain string slots in the wkResolutionKey, wkDpiKey
         * and wkJsonKey files. Each is stored exactly as passed, with no format check, and its
         * getter returns "" when nothing is stored.
         */
        fun saveResolution(resolution: String) {
            val file = wkResolutionKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                sharedPreferences.edit().putString("resolution", resolution).apply()
            }
        }

        fun getResolution(): String {
            var resolution = ""
            val file = AppPreferences.wkResolutionKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                resolution = sharedPreferences.getString("resolution", "") ?: ""
            }
            return resolution
        }

        fun saveDPI(dpi: String) {
            val file = wkDpiKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                sharedPreferences.edit().putString("dpi", dpi).apply()
            }
        }

        fun getDPI(): String {
            var dpi = ""
            val file = AppPreferences.wkDpiKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                dpi = sharedPreferences.getString("dpi", "") ?: ""
            }
            return dpi
        }

        fun saveDeviceInfo(info: String) {
            val file = wkJsonKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                sharedPreferences.edit().putString("info", info).apply()
            }
        }

        fun getDeviceInfo(): String {
            var info = ""
            val file = AppPreferences.wkJsonKey
            val context = AppMarketApplication.holder.context
            context?.run {
                val sharedPreferences = this.getSharedPreferences(file, Context.MODE_PRIVATE)
                info = sharedPreferences.getString("info", "") ?: ""
            }
            return info
        }
    }
}
