/*
 * Models one advert record that LitePal can persist through its LitePalSupport base and that
 * Android can pass along as a Parcelable. The parcel constructor and writeToParcel move all
 * fifteen fields in one fixed order: three ints, two strings, one int, then nine strings. CREATOR
 * rebuilds instances through that constructor. Every field is mutable with a default, so the
 * no-argument constructor yields a usable empty record.
 */
package com.weltavel.appmarket.bean.common

import android.os.Parcel
import android.os.Parcelable
import org.litepal.crud.LitePalSupport

class AdvertEntity():LitePalSupport(), Parcelable {
    /// <summary>
    /// 广告ID
    /// </summary>
    var AdvertID =0
    /// <summary>
    /// 广告类型，（1，图片，2，字符)
    /// </summary>
    var AdvertType = 1
    /// <summary>
    /// 广告位ID
    /// </summary>
    var AdvertSpaceID = 0
    /// <summary>
    /// 广告标题(文字广告时，显示标题)
    /// </summary>
    var AdvertTitle = ""
    /// <summary>
    /// 广告副标题(文字广告时，显示副标题)
    /// </summary>
    var AdvertSubTitle = ""
    /// <summary>
    /// 目标类型，（0，无动作，1，应用，2，WEB，3，原生)
    /// </summary>
    var TargetType = 0
    /// <summary>
    /// 广告URL
    /// </summary>
    var TargetUrl = ""

    /// <summary>
    /// 广告图片高度
    /// </summary>
    var AdvertHeight = ""
    /// <summary>
    /// 广告位宽度
    /// </summary>
    var AdvertWidth = ""
    /// <summary>
    /// 广告脚本内容
    /// </summary>
    var ScriptContent = ""
    /// <summary>
    /// 开始上映时间
    /// </summary>
    var StartDate = ""
    /// <summary>
    /// 结束上映时间
    /// </summary>
    var EndDate = ""
    var AdvertImg = ""
    /// <summary>
    /// 广告位代码
    /// </summary>
    var AdvertSpaceCode = ""
    /// <summary>
    /// 广告图片地址
    /// </summary>
    var AdvertPath = ""



    /**
     * This must read in exactly the order writeToParcel writes. Swapping two reads of the same
     * kind puts values in the wrong fields, and a mismatched int or string read misaligns every
     * later field.
     */
    constructor(parcel: Parcel) : this(){
        AdvertID = parcel.readInt()
        AdvertType = parcel.readInt()
        AdvertSpaceID = parcel.readInt()
        // The !! throws if the parcel holds a null string at this position. writeToParcel only
        // writes these non-null fields, so a round trip through this class does not reach that
        // case.
        AdvertTitle = parcel.readString()!!
        AdvertSubTitle = parcel.readString()!!
        TargetType = parcel.readInt()
        TargetUrl = parcel.readString()!!
        AdvertHeight = parcel.readString()!!
        AdvertWidth = parcel.readString()!!
        ScriptContent = parcel.readString()!!
        StartDate = parcel.readString()!!
        EndDate = parcel.readString()!!
        AdvertImg = parcel.readString()!!
        AdvertSpaceCode = parcel.readString()!!
        AdvertPath = parcel.readString()!!
    }

    /**
     * flags is ignored, and this write order is the layout the parcel constructor decodes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(AdvertID)
        parcel.writeInt(AdvertType)
        parcel.writeInt(AdvertSpaceID)
        parcel.writeString(AdvertTitle)
        parcel.writeString(AdvertSubTitle)
        parcel.writeInt(TargetType)
        parcel.writeString(TargetUrl)
        parcel.writeString(AdvertHeight)
        parcel.writeString(AdvertWidth)
        parcel.writeString(ScriptContent)
        parcel.writeString(StartDate)
        parcel.writeString(EndDate)
        parcel.writeString(AdvertImg)
        parcel.writeString(AdvertSpaceCode)
        parcel.writeString(AdvertPath)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "AdvertEntity(AdvertID=$AdvertID, AdvertSpaceID=$AdvertSpaceID, AdvertTitle='$AdvertTitle', AdvertSubTitle='$AdvertSubTitle', TargetType=$TargetType, TargetUrl='$TargetUrl', AdvertHeight='$AdvertHeight', AdvertWidth='$AdvertWidth', ScriptContent='$ScriptContent', StartDate='$StartDate', EndDate='$EndDate', AdvertType=$AdvertType, AdvertImg='$AdvertImg', AdvertSpaceCode='$AdvertSpaceCode', AdvertPath='$AdvertPath')"
    }

    /**
     * The companion is named CREATOR so that it becomes the static CREATOR field that Parcelable
     * unpacking looks up.
     */
    companion object CREATOR : Parcelable.Creator<AdvertEntity> {
        override fun createFromParcel(parcel: Parcel): AdvertEntity {
            return AdvertEntity(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for the framework to populate.
         */
        override fun newArray(size: Int): Array<AdvertEntity?> {
            return arrayOfNulls(size)
        }
    }

}
