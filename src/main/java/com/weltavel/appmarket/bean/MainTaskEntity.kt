/*
 * Wraps one entry of a mixed list. It holds an app, a download task and a package as nullable
 * parts, and itemType tells the multi-item adapter which layout to use. Like the other beans, it
 * is both a LitePalSupport record and a Parcelable. It nests its three parts through
 * writeParcelable and readParcelable.
 */
package com.weltavel.appmarket.bean

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity

import org.litepal.crud.LitePalSupport

class MainTaskEntity() : LitePalSupport(), Parcelable, MultiItemEntity {
    var ID = 0
    private var itemType = TYPE_APP
    override fun getItemType(): Int {
        return itemType
    }

    fun setItemType(i: Int) {
        itemType = i
    }

    var appEntity: AppEntity? = null //应用
    var downloadTaskEntity: DownloadTaskEntity? = null //下载任务
    var appPackageEntity: AppPackageEntity? = null   //软件包


    /**
     * Each nested read passes that class's own loader so its CREATOR can be found. A part that was
     * written as null comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        ID = parcel.readInt()
        itemType = parcel.readInt()
        appEntity = parcel.readParcelable(AppEntity::class.java.classLoader)
        downloadTaskEntity = parcel.readParcelable(DownloadTaskEntity::class.java.classLoader)
        appPackageEntity = parcel.readParcelable(AppPackageEntity::class.java.classLoader)
    }


    /**
     * Nested parts are written in the order app, task, package, and the constructor must read them
     * in the same order. An AppPackageEntity inside loses its lists on the way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ID)
        parcel.writeInt(itemType)
        parcel.writeParcelable(appEntity, flags)
        parcel.writeParcelable(downloadTaskEntity, flags)
        parcel.writeParcelable(appPackageEntity, flags)
    }

    override fun describeContents(): Int {
        return 0
    }


    override fun toString(): String {
        return "MainTaskEntity" +
                "(ID=$ID, " +
                "itemType=$itemType, " +
                "appEntity=$appEntity, " +
                "downloadTaskEntity=$downloadTaskEntity, " +
                "appPackageEntity=$appPackageEntity)"
    }

    companion object {

        //关于itemType的说明
        //TYPE_APP 应用, TYPE_PACK 软件包, TYPE_PACK_APP_LIST 应用列表
        //TYPE_PACK_IMG 图片和长度, TYPE_PACK_IMG_LIST 图片集和高度
        const val TYPE_APP = 1
        const val TYPE_PACK = 2
        const val TYPE_PACK_APP_LIST = 3
        const val TYPE_PACK_IMG = 4
        const val TYPE_PACK_IMG_LIST = 5

        @JvmField
        val CREATOR = object : Parcelable.Creator<MainTaskEntity> {
            override fun createFromParcel(parcel: Parcel): MainTaskEntity {
                return MainTaskEntity(parcel)
            }

            override fun newArray(size: Int): Array<MainTaskEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

}
