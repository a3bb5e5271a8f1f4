/*
 * Gathers device, network and cell identifiers into a WanKaInfoEntity. wankaInfo reads a persisted
 * CUID, the Android ID, IMEI, IMSI, MAC address, build and SDK data, network type, and stored
 * resolution and DPI. It then calls updateCellInfo, which writes operator and cell values into
 * shared companion fields that wankaInfo copies into the entity. These fields keep their values
 * between calls, so a failed telephony lookup leaves the previous call's values in place.
 */
package com.weltavel.appmarket.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.support.annotation.RequiresPermission
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import android.text.TextUtils

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.NetworkUtils.NetworkType
import com.blankj.utilcode.util.Utils
import com.weltavel.device.DeviceInfo
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.bean.WanKaInfoEntity

class WanKaInfoHelper {
    companion object {
        /**
         * Created on first read: when the stored value is empty, saveWankaCUID runs and the value
         * is read again. Later reads return the same stored string.
         */
        val CUID: String
            get() {
                if (TextUtils.isEmpty(AppPreferences.instance.getWankaCUID())) {
                    AppPreferences.instance.saveWankaCUID()
                }
                return AppPreferences.instance.getWankaCUID()
            }

        fun getAndroidId(context: Context = AppMarketApplication.getContext()): String {
            // Any exception, or a null result, yields an empty string.
            return try {
                Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Has no try, so any exception from the Wi-Fi service propagates, including out of
         * wankaInfo.
         */
        @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
        fun getWifiBssid(): String {
            val wifiManager = Utils.getApp().getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo: WifiInfo = wifiManager.connectionInfo
            return wifiInfo.bssid ?: ""
        }

        @SuppressLint("MissingPermission")
        fun wankaInfo(context: Context = AppMarketApplication.getContext()): WanKaInfoEntity {

            val cuid = CUID
            val anid = getAndroidId()
            val imei1 = DeviceInfo.getIMEI1(context)
            val imsi = DeviceInfo.getIMSI(context)

            // Must be stored before updateCellInfo runs, because its GSM branch reads info_ms to
            // derive mno.
            info_ms = imsi
            val macAddress = MacAddressUtils.getAdresseMAC(context)

            val device = Build.BRAND + "_" + Build.MODEL

            val ovr = DeviceUtils.getSDKVersionName()
            val apiLevel = DeviceUtils.getSDKVersionCode()
            // 1 = wifi/ethernet, 2 = 4G, 3 = 3G, 4 = 2G, 5 = other or unknown
            val netType = try {
                // A failure while reading the network type also falls back to 5.
                when (NetworkUtils.getNetworkType()) {
                    NetworkType.NETWORK_WIFI, NetworkType.NETWORK_ETHERNET -> 1
                    NetworkType.NETWORK_4G -> 2
                    NetworkType.NETWORK_3G -> 3
                    NetworkType.NETWORK_2G -> 4
                    else -> 5
                }
            } catch (e: Exception) { 5 }
            val deviceResolution =  AppPreferences.instance.getResolution()
             val deviceDPI = AppPreferences.instance.getDPI()

            val entity = WanKaInfoEntity()
            entity.cuid = cuid

            entity.os_id = anid
            entity.client_id = imei1
            entity.info_ms = imsi
            entity.info_ma = macAddress
            entity.device = device
            entity.ovr = ovr
            entity.os_level = apiLevel.toString()
            entity.net_type = netType.toString()
            entity.resolution = deviceResolution
            entity.dpi = deviceDPI

            // Must run before the cell fields are copied below. It overwrites only the values it
            // manages to read.
            updateCellInfo(context)
            if (TextUtils.isEmpty(mcc))
            {
                // Fallback used when no operator code was read. Because it is written to the
                // shared field, it persists into later calls.
                mcc = "460"
            }
            entity.mcc = mcc
            entity.mno = mno
            entity.info_ci = info_ci
            entity.info_la = info_la
            entity.bssid = getWifiBssid()
            val packageName = AppUtils.getAppPackageName()
            entity.pkg = packageName

            try{
                // A missing property leaves ua null, and an exception leaves the entity's default.
                val ua = System.getProperty("http.agent")
                entity.ua = ua
            }catch (e:Exception){}



            return entity
        }

        /**
         * Results of updateCellInfo. They start empty and keep their last written values.
         */
        var mcc = ""
        var mno = ""
        var info_ci = ""
        var info_la = ""

        var info_ms = ""

        @SuppressLint("MissingPermission")
        private fun updateCellInfo(context: Context = AppMarketApplication.getContext()) {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                if (tm != null) {
                    val operator = tm.networkOperator
                    // The operator string needs more than three characters. For example, "12345"
                    // gives mcc "123", while a shorter string leaves mcc unchanged.
                    if (!TextUtils.isEmpty(operator) && operator.length > 3) {
                        mcc = operator.substring(0, 3)
                    }
                    if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                        // A cell location that is null or not a CdmaCellLocation throws here. The
                        // outer catch absorbs it and leaves mno, info_ci and info_la unchanged.
                        val tmCDMA = tm.cellLocation as CdmaCellLocation
                        val cellId = tmCDMA.baseStationId
                        val lac = tmCDMA.networkId
                        val sid = tmCDMA.systemId
                        mno = sid.toString()
                        info_ci = cellId.toString()
                        info_la = lac.toString()
                    } else {
                        val tmGSM = tm.cellLocation as GsmCellLocation

                        val cellId = tmGSM.cid
                        val lac = tmGSM.lac
                        // network code taken from the IMSI digits after the country code
                        if (!TextUtils.isEmpty(info_ms) && info_ms.length > 5) {
                            // For example, an IMSI of "123456789" gives mno "45". An IMSI of five
                            // or fewer characters leaves mno unchanged.
                            mno = info_ms.substring(3, 5)
                        }

                        info_la = lac.toString()
                        info_ci = cellId.toString()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
