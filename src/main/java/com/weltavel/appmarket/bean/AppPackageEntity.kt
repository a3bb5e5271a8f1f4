/*
 * Holds one software package as a mutable bean and flattens it into an Android Parcel so it can be
 * passed through Intents or Bundles. The secondary constructor reads fields back in exactly the
 * order writeToParcel writes them, and the companion CREATOR rebuilds instances from that stream.
 * Only the scalar and string fields go into the Parcel. AppList and DownloadTaskList are left out,
 * so a copied package arrives with both lists empty.
 */
package com.weltavel.appmarket.bean

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * 软件包
 */
class AppPackageEntity() : Parcelable {
    var APPPackageID = -1        //软件包编号
    var APPPackageName = ""       //软件包名称
    var SizeUnit = ""          //软件大小单位
    var APPPackageICO = ""        //软件包图标
    var APPPackageBanner = ""     //软件包横幅
    var APPPackageTypeCode = ""    //软件包所属项目代码
    /**
     * This list and DownloadTaskList are not written to the Parcel, so after a round trip both
     * start again as new empty lists.
     */
    var AppList = ArrayList<AppEntity>()     //软件集合
    var DownloadTaskList = ArrayList<DownloadTaskEntity>()     //下载任务集合
    var APPCount = 0            //软件数量
    var APPSize = 0.0           //软件包总大小
    var Status = 0              //软件包状态
    var IsPublic = 0            //软件包类型
    var Sort = 0                //排序


    /**
     * Reads in the same sequence as writeToParcel. Moving or adding a read on only one side shifts
     * every later value into the wrong field. Each !! relies on the writer having stored a
     * non-null string, which the non-null String fields ensure.
     */
    constructor(parcel: Parcel) : this() {
        APPPackageID = parcel.readInt()
        APPPackageName = parcel.readString()!!
        APPCount = parcel.readInt()
        APPSize = parcel.readDouble()
        SizeUnit = parcel.readString()!!
        Status = parcel.readInt()
        IsPublic = parcel.readInt()
        APPPackageICO = parcel.readString()!!
        APPPackageBanner = parcel.readString()!!
        Sort = parcel.readInt()
        APPPackageTypeCode = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(APPPackageID)
        parcel.writeString(APPPackageName)
        parcel.writeInt(APPCount)
        parcel.writeDouble(APPSize)
        parcel.writeString(SizeUnit)
        parcel.writeInt(Status)
        parcel.writeInt(IsPublic)
        parcel.writeString(APPPackageICO)
        parcel.writeString(APPPackageBanner)
        parcel.writeInt(Sort)
        parcel.writeString(APPPackageTypeCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "AppPackageEntity" +
                "(APPPackageID=$APPPackageID, " +
                "APPPackageName='$APPPackageName', " +
                "APPCount=$APPCount, " +
                "APPSize=$APPSize, " +
                "SizeUnit='$SizeUnit', " +
                "Status=$Status, " +
                "IsPublic=$IsPublic, " +
                "APPPackageICO='$APPPackageICO', " +
                "APPPackageBanner='$APPPackageBanner', " +
                "Sort=$Sort, " +
                "APPPackageTypeCode='$APPPackageTypeCode', " +
                "AppList=$AppList, " +
                "DownloadTaskList=$DownloadTaskList)"
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that
     * Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<AppPackageEntity> {
        override fun createFromParcel(parcel: Parcel): AppPackageEntity {
            return AppPackageEntity(parcel)
        }

        override fun newArray(size: Int): Array<AppPackageEntity?> {
            return arrayOfNulls(size)
        }
    }
}
