/*
 * Pairs a package with its app list as a plain holder. It is not Parcelable, and AppPackage stays
 * null until it is assigned.
 */
package com.weltavel.appmarket.bean

import java.util.ArrayList

/**
 * 软件包列表
 * {
AppPackage:{软件包信息},
AppList:[]
}
 */
class AppPackageListEntity {
    var AppPackage: AppPackageEntity? = null     //软件包
    var AppList = ArrayList<AppEntity>()     //软件集合

    override fun toString(): String {
        return "AppPackageListEntity" +
                "(AppPackage=$AppPackage, " +
                "AppList=$AppList)"
    }

}
