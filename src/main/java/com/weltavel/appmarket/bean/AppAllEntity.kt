/*
 * Carries one download status integer across Parcel boundaries. writeToParcel and the Parcel
 * constructor move exactly that one int, so any field added later must be written and read in the
 * same order.
 */
package com.weltavel.appmarket.bean

import android.os.Parcel
import android.os.Parcelable

class AppAllEntity() : Parcelable {
    /**
     * Starts at 10 when created without a parcel.
     */
    var downloadStatus: Int = 10

    constructor(parcel: Parcel) : this() {
        downloadStatus = parcel.readInt()
    }

    override fun toString(): String {
        return "AppAllEntity(downloadStatus=$downloadStatus)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(downloadStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppAllEntity> {
        override fun createFromParcel(parcel: Parcel): AppAllEntity {
            return AppAllEntity(parcel)
        }

        override fun newArray(size: Int): Array<AppAllEntity?> {
            return arrayOfNulls(size)
        }
    }


}
