/*
 * Wraps one mutable string tag that stays empty unless the one-argument constructor sets it, while
 * the companion supplies the tag values this code defines.
 */
package com.weltavel.appmarket.bean

class RxBusEntity {
    //相应类型
    companion object {
        const val BUS_TYPE_DOWNLOAD_COUNT = "downloadCount"
        const val APP_TYPE_UPDATE = "AppUpdate"
        const val ADVERT_TYPE_MAIN_BANNER = "MainBanner"
        const val ADVERT_TYPE_MAIN_SEARCH_KEY = "MainSearchKey"
        const val ADVERT_TYPE_SEARCH_HOT_KEY = "SearchHotKey"
    }

    var type = ""

    constructor()

    constructor(type: String) {
        this.type = type
    }

    override fun toString(): String {
        return "RxBusEntity(type='$type')"
    }

}
