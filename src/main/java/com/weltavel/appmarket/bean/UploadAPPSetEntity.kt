/*
 * Holds four mutable strings describing one app, all empty by default, and toString prints each
 * one with its name.
 */
package com.weltavel.appmarket.bean

class UploadAPPSetEntity{
    var appName = ""
    var appVersion = ""
    var appSize = ""
    var pkgName = ""

    override fun toString(): String {
        return "UploadAPPSetEntity(appName='$appName', appVersion='$appVersion', appSize='$appSize', pkgName='$pkgName')"
    }


}
