package com.weltavel.appmarket.constant

/**
 * Page codes (the server's package and category codes) and the titles their screens show.
 */
class PageCode {
    companion object instance {
        private val titles = mapOf(
                "Game" to "游戏", "Application" to "应用",
                "HomeBase" to "必备", "HomeRank" to "排行", "HomeHotGame" to "热游",
                "GameRank" to "游戏排行", "GamePlay" to "必玩", "GameNew" to "新游", "GamePC" to "单机",
                "GameOnline" to "网游", "GameCasual" to "休闲", "GameAction" to "动作",
                "ApplicationVip" to "精品", "ApplicationRank" to "应用排行", "ApplicationBase" to "装机必备")

        fun getPageTitle(code: String): String = titles[code.trim()] ?: ""
    }
}
