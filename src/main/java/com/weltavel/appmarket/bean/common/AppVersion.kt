package com.weltavel.appmarket.bean.common

//应用的版本信息

class AppVersion {
    /// <summary>
    /// 抽象的客户端编号
    /// </summary>
    var ClientID:String = ""
    ///<summary>
    /// 发布的版本号
    /// </summary>
    var Version:Int = 0
    ///<summary>
    /// 发布的版本号
    /// </summary>
    var VersionName:String = ""
    ///<summary>
    /// 更新地址
    /// </summary>
    var UpdateUrl:String = ""
    ///<summary>
    /// 版本描述
    /// </summary>
    var VersionDescription:String = ""
    ///<summary>
    /// 应用的配置信息
    /// </summary>
    var AppConfig:String = ""
    ///<summary>
    /// 最低版本支持
    /// </summary>
    var LowestVersion:Int = 0

    /**
     * Version and LowestVersion print unquoted as integers, while every String field prints in
     * single quotes.
     */
    override fun toString(): String {
        return "AppVersion(ClientID='$ClientID', Version=$Version, VersionName='$VersionName', UpdateUrl='$UpdateUrl', VersionDescription='$VersionDescription', AppConfig='$AppConfig', LowestVersion=$LowestVersion)"
    }

}
