/*
 * Holds one APK's name, icon, version, size, package name, file path and install times as a
 * LitePal record. A type code says whether the app was added, removed or replaced, and toString
 * prints every field.
 */
package com.weltavel.appmarket.bean

import android.graphics.drawable.Drawable

import org.litepal.crud.LitePalSupport

class ApkInfoEntity:LitePalSupport() {
    /**
     * The TYPE_ codes are the values stored in type. TYPE_DEFAULT (0) is what every new entity
     * starts with, and the other three mark added, removed and replaced apps.
     */
    companion object{
        const val TYPE_DEFAULT = 0
        const val TYPE_ADDED = 1
        const val TYPE_REMOVED = 2
        const val TYPE_REPLACED = 3
    }
    /**应用名**/
    var appName = ""

    /**应用图标**/
    var appIcon:Drawable?=null

    /**应用图标的地址 **/
    var appIconUrl = ""

    /**应用版本**/
    var appVersion = ""

    /**应用版本号**/
    var appVersionCode = 0

    /**应用大小**/
    var appSizeNum = 0L

    /**应用大小**/
    var appSize = ""

    /**包名**/
    var pkgName = ""

    /**apk 路径**/
    var pkgPath = ""

    /**第一次安装时间**/
    var firstInstallTime = 0L

    /**最后一次更新时间**/
    var lastUpdateTime = 0L

    /**更新/卸载/新增的类型**/
    var type = TYPE_DEFAULT

    var select = false

    var option = false
    override fun toString(): String {
        return "ApkInfoEntity(appName='$appName', appIcon=$appIcon, appIconUrl='$appIconUrl', appVersion='$appVersion', appVersionCode=$appVersionCode, appSizeNum=$appSizeNum, appSize='$appSize', pkgName='$pkgName', pkgPath='$pkgPath', firstInstallTime=$firstInstallTime, lastUpdateTime=$lastUpdateTime, type=$type, select=$select, option=$option)"
    }


}
