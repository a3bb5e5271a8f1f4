/*
 * Holds one article record that LitePal can store (the class extends LitePalSupport) and that
 * Android can pass between components as a Parcelable. writeToParcel writes the twenty fields in a
 * fixed order, and the Parcel constructor reads them back in exactly that order. Adding, removing
 * or reordering a field must change both places together, or values land in the wrong properties
 * or reads run past the data. The CREATOR companion is the entry point Android uses to rebuild an
 * instance through that constructor.
 */
package com.weltavel.appmarket.bean.common

import android.os.Parcel
import android.os.Parcelable
import org.litepal.crud.LitePalSupport

class ArticleEntity : LitePalSupport, Parcelable
{
    var ArticleID = 0
    var ArticleChannelID = 0
    var ArticleChannelCode = ""
    var ArticleCategoryID = 0
    var ArticleTitle = ""
    var ThumbImg = ""
    var ArticleSEOTitle = ""
    var ArticleKeywords = ""
    var ArticleDescription = ""
    var Tags = ""
    var Synopsis = ""
    var ArticleContent = ""
    var Sort = 0
    var ClickCount = 0
    var Status = 0
    var ManagerID = 0

    var IsTop = 0
    var IsHot = 0
    var AddDate = ""
    var UpdateDate = ""

    constructor()
    // Rebuilds an entity from data written by writeToParcel, reading each field in the same order
    // it was written. Each string read uses !!, so a Parcel that holds null at a string position
    // throws NullPointerException. Values written from this class are never null, because every
    // string property is non-null.
    constructor(parcel: Parcel) : this()
    {
        ArticleID = parcel.readInt()
        ArticleChannelID = parcel.readInt()
        ArticleChannelCode = parcel.readString()!!
        ArticleCategoryID = parcel.readInt()
        ArticleTitle = parcel.readString()!!
        ThumbImg = parcel.readString()!!
        ArticleSEOTitle = parcel.readString()!!
        ArticleKeywords = parcel.readString()!!
        ArticleDescription = parcel.readString()!!
        Tags = parcel.readString()!!
        Synopsis = parcel.readString()!!
        ArticleContent = parcel.readString()!!
        Sort = parcel.readInt()
        ClickCount = parcel.readInt()
        Status = parcel.readInt()
        ManagerID = parcel.readInt()
        IsTop = parcel.readInt()
        IsHot = parcel.readInt()
        AddDate = parcel.readString()!!
        UpdateDate = parcel.readString()!!
    }

    // Includes ArticleContent in full, so the result can be as long as the article body.
    override fun toString(): String
    {
        return "ArticleEntity(ArticleID=$ArticleID, ArticleChannelID=$ArticleChannelID, ArticleChannelCode='$ArticleChannelCode', ArticleCategoryID=$ArticleCategoryID, ArticleTitle='$ArticleTitle', ThumbImg='$ThumbImg', ArticleSEOTitle='$ArticleSEOTitle', ArticleKeywords='$ArticleKeywords', ArticleDescription='$ArticleDescription', Tags='$Tags', Synopsis='$Synopsis', ArticleContent='$ArticleContent', Sort=$Sort, ClickCount=$ClickCount, Status=$Status, ManagerID=$ManagerID, IsTop=$IsTop, IsHot=$IsHot, AddDate='$AddDate', UpdateDate='$UpdateDate')"
    }

    // Ints and strings are interleaved here, and the constructor above must mirror this order
    // one-for-one. For example, ArticleChannelCode is the third value written and the third value
    // read.
    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeInt(ArticleID)
        parcel.writeInt(ArticleChannelID)
        parcel.writeString(ArticleChannelCode)
        parcel.writeInt(ArticleCategoryID)
        parcel.writeString(ArticleTitle)
        parcel.writeString(ThumbImg)
        parcel.writeString(ArticleSEOTitle)
        parcel.writeString(ArticleKeywords)
        parcel.writeString(ArticleDescription)
        parcel.writeString(Tags)
        parcel.writeString(Synopsis)
        parcel.writeString(ArticleContent)
        parcel.writeInt(Sort)
        parcel.writeInt(ClickCount)
        parcel.writeInt(Status)
        parcel.writeInt(ManagerID)
        parcel.writeInt(IsTop)
        parcel.writeInt(IsHot)
        parcel.writeString(AddDate)
        parcel.writeString(UpdateDate)
    }

    // Returns 0 because the written data holds only ints and strings, with no file descriptors.
    override fun describeContents(): Int
    {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ArticleEntity>
    {
        override fun createFromParcel(parcel: Parcel): ArticleEntity
        {
            return ArticleEntity(parcel)
        }

        /**
         * Returns an array of the given size with every slot null; the framework fills the slots
         * as it unparcels each element.
         */
        override fun newArray(size: Int): Array<ArticleEntity?>
        {
            return arrayOfNulls(size)
        }
    }
}
