/*
 * Pairs an app's list entry with its detail record; both stay null until assigned.
 */
package com.weltavel.appmarket.bean

class AppDetailsEntity{

    var APP: AppEntity? = null
    var AppInfo: AppDetailsInfoEntity? = null

    override fun toString(): String {
        return "AppDetailsEntity(APP=$APP, AppInfo=$AppInfo)"
    }


}
