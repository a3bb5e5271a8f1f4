/*
 * Holds an icon, a title, content text and colours for the title and content. The
 * nullable-parameter constructors turn a null icon into 0 and null text into "", so the properties
 * are never null. Any value a constructor does not take keeps its default of 0 or "".
 */
package com.weltavel.appmarket.bean.common

class CommonInfoEntity
{
    var icon = 0
    var title = ""
    var content = ""
    var titleColor = 0
    var contentColor = 0

    constructor()

    constructor(icon: Int?, title: String?, content: String?)
    {
        this.icon = icon ?: 0
        this.title = title ?: ""
        this.content = content ?: ""
    }

    constructor(title: String?, content: String?)
    {
        this.title = title ?: ""
        this.content = content ?: ""
    }

    constructor(title: String?, content: String?, titleColor: Int, contentColor: Int)
    {
        this.title = title ?: ""
        this.content = content ?: ""
        this.titleColor = titleColor
        this.contentColor = contentColor
    }

    override fun toString(): String
    {
        return "CommonInfoEntity(icon=$icon, title='$title', content='$content', titleColor=$titleColor, contentColor=$contentColor)"
    }


}
