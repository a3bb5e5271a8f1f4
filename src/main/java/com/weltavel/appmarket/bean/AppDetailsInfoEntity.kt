/*
 * Holds an app's ID, description text and image string; the ID starts at 0.
 */
package com.weltavel.appmarket.bean

class AppDetailsInfoEntity{

    var AppID = 0
    var AppDiscription = ""
    var AppImages = ""

    override fun toString(): String {
        return "AppDetailsInfoEntity(AppID=$AppID, AppDiscription='$AppDiscription', AppImages='$AppImages')"
    }


}
