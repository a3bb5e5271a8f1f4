/*
 * Describes one download task: the app's identity, where it is downloaded from and saved to, and
 * live progress counters. It has three roles at once. It is a LitePalSupport record, a Parcelable
 * for passing between components, and a MultiItemEntity whose item type picks a row layout in a
 * multi-type list. downloadType starts at DOWNLOAD_TYPE_DEFAULT, and itemType starts at TYPE_APP.
 * The Parcel constructor and writeToParcel must list the fields in the same order.
 */
package com.weltavel.appmarket.bean

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity

import org.litepal.crud.LitePalSupport

/**
 * 下载任务
 */
class DownloadTaskEntity() : LitePalSupport(), Parcelable, MultiItemEntity {
    var ID = 0
    /**
     * Private, so it is reached only through getItemType and setItemType.
     */
    private var itemType = TYPE_APP
    /**
     * Returned to the multi-item adapter, which uses the value to choose the view type for this
     * row, for example 1 for TYPE_APP or 2 for TYPE_PACK.
     */
    override fun getItemType(): Int {
        return itemType
    }

    fun setItemType(i: Int) {
        itemType = i
    }

    var appID = -1            //应用编号
    var icon = ""          //应用图标
    var title = ""      //标题
    var subTitle = ""      //副标题
    var downloadUrl = ""       //下载地址
    var downloadPath = ""       //下载路径
    var appSize = ""         //软件大小
    var appVersion = ""      //软件版本名
    var appName = ""         //软件名
    var appDiscription = ""   //软件描述
    var packName = ""        //软件包名

    var downloadId = -1   //下载编号

    /**
     * Starts at DOWNLOAD_TYPE_DEFAULT, which is 10. The companion defines states 10 through 21 for
     * this field.
     */
    var downloadType = DOWNLOAD_TYPE_DEFAULT    //下载状态
    var downloadCount: Long = 0   //下载量
    var appVersionCode: Int = 0    //版本号
    var downloadProgress: Int = 0  //下载进度
    /**
     * This and downloadTotalBytes are Long, so they can hold sizes beyond the Int limit of about
     * 2.1 GB. The progress and speed fields are Int.
     */
    var downloadSoFarBytes: Long = 0    //已经下载的大小
    var downloadTotalBytes: Long = 0    //总大小
    var downloadSpeed = 0   //下载速度
    var isHot = 0       //是否热门
    var select = false  //选择

    /**
     * The reading order differs from the declaration order: downloadCount follows subTitle, and
     * appVersionCode follows appVersion. It matches writeToParcel, and that is what matters.
     * Reorder both methods together or neither.
     */
    constructor(parcel: Parcel) : this() {
        ID = parcel.readInt()
        itemType = parcel.readInt()
        appID = parcel.readInt()
        icon = parcel.readString()!!
        title = parcel.readString()!!
        subTitle = parcel.readString()!!
        downloadCount = parcel.readLong()
        downloadUrl = parcel.readString()!!
        downloadPath = parcel.readString()!!
        appSize = parcel.readString()!!
        appVersion = parcel.readString()!!
        appVersionCode = parcel.readInt()
        appDiscription = parcel.readString()!!
        appName = parcel.readString()!!
        packName = parcel.readString()!!
        downloadId = parcel.readInt()
        downloadType = parcel.readInt()
        downloadProgress = parcel.readInt()
        downloadSoFarBytes = parcel.readLong()
        downloadTotalBytes = parcel.readLong()
        downloadSpeed = parcel.readInt()
        isHot = parcel.readInt()
        // A written 1 reads back as true. A 0, or any other byte, gives false.
        select = parcel.readByte() == 1.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ID)
        parcel.writeInt(itemType)
        parcel.writeInt(appID)
        parcel.writeString(icon)
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeLong(downloadCount)
        parcel.writeString(downloadUrl)
        parcel.writeString(downloadPath)
        parcel.writeString(appSize)
        parcel.writeString(appVersion)
        parcel.writeInt(appVersionCode)
        parcel.writeString(appDiscription)
        parcel.writeString(appName)
        parcel.writeString(packName)
        parcel.writeInt(downloadId)
        parcel.writeInt(downloadType)
        parcel.writeInt(downloadProgress)
        parcel.writeLong(downloadSoFarBytes)
        parcel.writeLong(downloadTotalBytes)
        parcel.writeInt(downloadSpeed)
        parcel.writeInt(isHot)
        // The Boolean is written as one byte, 1 for true and 0 for false, to match the readByte
        // check in the constructor.
        parcel.writeByte((if (select) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "DownloadTaskEntity" +
                "(ID=$ID, " +
                "itemType=$itemType, " +
                "appID=$appID, " +
                "icon='$icon', " +
                "title='$title', " +
                "subTitle='$subTitle', " +
                "downloadCount=$downloadCount, " +
                "downloadUrl='$downloadUrl', " +
                "downloadPath='$downloadPath', " +
                "appSize='$appSize', " +
                "appVersion='$appVersion', " +
                "appVersionCode=$appVersionCode, " +
                "appName='$appName', " +
                "appDiscription='$appDiscription', " +
                "packName='$packName', " +
                "isHot=$isHot, " +
                "select=$select, " +
                "downloadId=$downloadId, " +
                "downloadType=$downloadType, " +
                "downloadProgress=$downloadProgress, " +
                "downloadSoFarBytes=$downloadSoFarBytes, " +
                "downloadTotalBytes=$downloadTotalBytes, " +
                "downloadSpeed=$downloadSpeed)"
    }

    companion object {
        //关于itemType的说明
        //TYPE_APP 应用, TYPE_PACK 软件包
        const val TYPE_APP = 1
        const val TYPE_PACK = 2

        /**
         * Download states run 10 through 21, one apart. Saved or parceled tasks carry the raw Int,
         * so changing a value changes what existing tasks mean.
         */
        const val DOWNLOAD_TYPE_DEFAULT = 10         //默认
        const val DOWNLOAD_TYPE_START = 11           //开始
        const val DOWNLOAD_TYPE_CONNECTED = 12       //连接
        const val DOWNLOAD_TYPE_PENDING = 13         //等待
        const val DOWNLOAD_TYPE_PAUSED = 14          //暂停
        const val DOWNLOAD_TYPE_ERROR = 15           //错误
        const val DOWNLOAD_TYPE_WARN = 16            //警告
        const val DOWNLOAD_TYPE_DOWNLOAD = 17        //下载
        const val DOWNLOAD_TYPE_COMPLETED = 18       //完成

        const val DOWNLOAD_TYPE_INSTALLED = 19       //安装
        const val DOWNLOAD_TYPE_DELETE = 20          //删除
        const val DOWNLOAD_TYPE_UPDATE = 21          //更新

        @JvmField
        val CREATOR: Parcelable.Creator<DownloadTaskEntity> = object : Parcelable.Creator<DownloadTaskEntity> {
            override fun createFromParcel(source: Parcel): DownloadTaskEntity = DownloadTaskEntity(source)
            override fun newArray(size: Int): Array<DownloadTaskEntity?> = arrayOfNulls(size)
        }
    }
}
