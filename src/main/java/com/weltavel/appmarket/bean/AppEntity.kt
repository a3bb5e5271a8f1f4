/*
 * Describes one market app as a LitePal record that can also travel in a Parcel: its title, URLs,
 * dates, version, size, flags and a nested download task. writeToParcel and the Parcel constructor
 * must list the fields in the same order and with the same types, because a Parcel is read by
 * position. A mismatch shifts every value read after it.
 */
package com.weltavel.appmarket.bean

import android.os.Parcel
import android.os.Parcelable

import org.litepal.crud.LitePalSupport

class AppEntity() : LitePalSupport(), Parcelable {

    var AppID = -1
    var AppTitle = ""
    var AppSubTitle = ""
    var DownloadUrl = ""
    var AppICO = ""
    var AddDate = ""
    var LastUpdateDate = ""
    var Version = ""

    var SizeUnit = ""
    var AppKey = ""
    var AppDiscription = ""
    var AppImages = ""

    var Selete = true
    /**
     * Each AppEntity gets its own DownloadTaskEntity when constructed; the Parcel constructor then
     * replaces it with the one read from the parcel.
     */
    var downloadTask = DownloadTaskEntity()

    var Sort = 0
    var AppStatus = 0
    var IsTop = 0
    var IsHot = 0
    var DownLoadCount = 0L

    var VersionCode = 0
    /**
     * Size holds only the number, and SizeUnit holds the unit text that goes with it.
     */
    var Size = 0.00
    var IsInstall = false

    constructor(parcel: Parcel) : this() {
        AppID = parcel.readInt()
        // The !! throws if a string slot holds null. writeToParcel writes only these non-null
        // String fields, so a parcel it produced has a value in every such slot.
        AppTitle = parcel.readString()!!
        AppSubTitle = parcel.readString()!!
        DownloadUrl = parcel.readString()!!
        AppICO = parcel.readString()!!
        Sort = parcel.readInt()
        AppStatus = parcel.readInt()
        IsTop = parcel.readInt()
        IsHot = parcel.readInt()
        AddDate = parcel.readString()!!
        LastUpdateDate = parcel.readString()!!
        DownLoadCount = parcel.readLong()
        Version = parcel.readString()!!
        VersionCode = parcel.readInt()
        Size = parcel.readDouble()
        SizeUnit = parcel.readString()!!
        AppKey = parcel.readString()!!
        AppDiscription = parcel.readString()!!
        AppImages = parcel.readString()!!
        // Each boolean travels as one byte: 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        IsInstall = parcel.readByte() != 0.toByte()
        Selete = parcel.readByte() != 0.toByte()
        // The nested task is read last, using its own class loader, which matches the last write
        // in writeToParcel.
        downloadTask = parcel.readParcelable(DownloadTaskEntity::class.java.classLoader)
    }

    override fun toString(): String {
        return "AppEntity(AppID=$AppID, AppTitle='$AppTitle', AppSubTitle='$AppSubTitle', DownloadUrl='$DownloadUrl', AppICO='$AppICO', Sort=$Sort, AppStatus=$AppStatus, IsTop=$IsTop, IsHot=$IsHot, AddDate='$AddDate', LastUpdateDate='$LastUpdateDate', DownLoadCount=$DownLoadCount, Version='$Version', Size=$Size, SizeUnit='$SizeUnit', AppKey='$AppKey', AppDiscription='$AppDiscription', AppImages='$AppImages', IsInstall=$IsInstall, Selete=$Selete, downloadTask=$downloadTask)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(AppID)
        parcel.writeString(AppTitle)
        parcel.writeString(AppSubTitle)
        parcel.writeString(DownloadUrl)
        parcel.writeString(AppICO)
        parcel.writeInt(Sort)
        parcel.writeInt(AppStatus)
        parcel.writeInt(IsTop)
        parcel.writeInt(IsHot)
        parcel.writeString(AddDate)
        parcel.writeString(LastUpdateDate)
        parcel.writeLong(DownLoadCount)
        parcel.writeString(Version)
        parcel.writeInt(VersionCode)
        parcel.writeDouble(Size)
        parcel.writeString(SizeUnit)
        parcel.writeString(AppKey)
        parcel.writeString(AppDiscription)
        parcel.writeString(AppImages)
        parcel.writeByte(if (IsInstall) 1 else 0)
        parcel.writeByte(if (Selete) 1 else 0)
        // flags are passed through so the nested task is written with the same flags as this
        // entity.
        parcel.writeParcelable(downloadTask, flags)
    }

    /**
     * 0 declares that no file descriptors are among the written values.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppEntity> {
        override fun createFromParcel(parcel: Parcel): AppEntity {
            return AppEntity(parcel)
        }

        override fun newArray(size: Int): Array<AppEntity?> {
            return arrayOfNulls(size)
        }
    }


}
