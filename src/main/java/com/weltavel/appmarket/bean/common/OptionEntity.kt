/*
 * Pairs a title with an icon value; the no-argument constructor leaves the title "" and the icon
 * 0.
 */
package com.weltavel.appmarket.bean.common

/**
 * 选项
 */
class OptionEntity
{
    var title: String = ""
    var icon = 0

    constructor()
    {
        this.title = ""
    }

    constructor(title: String, icon: Int)
    {
        this.title = title
        this.icon = icon
    }

    override fun toString(): String
    {
        return "OptionEntity(title='$title', icon=$icon)"
    }
}
