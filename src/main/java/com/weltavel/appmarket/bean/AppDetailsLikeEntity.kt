/*
 * Holds two app lists, relevant apps and others' downloads, both empty at first.
 */
package com.weltavel.appmarket.bean

import java.util.ArrayList

class AppDetailsLikeEntity{

    var RelevantList: List<AppEntity> = ArrayList()
    var OthersDownloadList: List<AppEntity> = ArrayList()
}
