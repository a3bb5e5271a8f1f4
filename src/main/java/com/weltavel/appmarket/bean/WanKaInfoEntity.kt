/*
 * Holds nineteen mutable string fields, all empty by default except net_type and mcc, which start
 * with fixed non-empty values, and toString renders most of them.
 */
package com.weltavel.appmarket.bean

class WanKaInfoEntity{

    var cuid = ""
    var os_id = ""
    var client_id  = ""
    var info_ms  = ""
    var info_ma  = ""
    var device  = ""
    var ovr  = ""
    var os_level  = ""
    /**
     * A caller that never assigns this still carries this fixed value rather than an empty string.
     */
    var net_type  = "5"
    var resolution  = ""
    var dpi  = ""
    var mcc  = "460"
    var mno  = ""
    var info_la  = ""
    var info_ci  = ""
    var bssid  = ""
    var pkg  = ""
    var ua  = ""
    var client_ip  = ""

    /**
     * Includes every field except dpi and client_ip, and prints net_type without quotes, unlike
     * the other strings.
     */
    override fun toString(): String {
        return "WanKaInfoEntity(" +
                "cuid='$cuid', " +
                "os_id='$os_id', " +
                "client_id='$client_id', " +
                "info_ms='$info_ms', " +
                "info_ma='$info_ma', " +
                "device='$device', " +
                "ovr='$ovr', " +
                "os_level='$os_level', " +
                "net_type=$net_type, " +
                "resolution='$resolution', " +
                "mcc='$mcc', " +
                "mno='$mno', " +
                "info_la='$info_la', " +
                "info_ci='$info_ci', " +
                "bssid='$bssid', " +
                "pkg='$pkg', " +
                "ua='$ua')"
    }


}
