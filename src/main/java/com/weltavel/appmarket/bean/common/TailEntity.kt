/*
 * Holds day, time, status, content and tip strings for one entry. The four-argument constructor
 * sets every field except tip, which stays "". toString leaves tip out entirely.
 */
package com.weltavel.appmarket.bean.common

class TailEntity
{
    var day: String = ""
    var time: String = ""
    var status: String = ""
    var content: String = ""
    var tip: String = ""

    constructor()

    constructor(day: String, time: String, status: String, content: String)
    {
        this.day = day
        this.time = time
        this.status = status
        this.content = content
    }

    override fun toString(): String
    {
        return "TailEntity(day='$day', time='$time', status='$status', content='$content')"
    }


}
