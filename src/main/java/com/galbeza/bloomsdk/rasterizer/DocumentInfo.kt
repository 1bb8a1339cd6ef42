/*
 * Carries a total page count and two id strings across processes as a Parcelable.
 */
package com.galbeza.bloomsdk.rasterizer

import android.os.Parcel
import android.os.Parcelable

open class DocumentInfo(
    val totalPageCount: Int,
    val fileId: String = "",
    val convertId: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The field order here must match the reads in Creator.createFromParcel.
        dest.writeInt(totalPageCount)
        dest.writeString(fileId)
        dest.writeString(convertId)
    }

    /**
     * 0 marks that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DocumentInfo> {
        override fun createFromParcel(parcel: Parcel): DocumentInfo {
            // readString returns a nullable String; a missing id is read back as empty.
            return DocumentInfo(
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<DocumentInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentInfo> = DocumentInfo.Creator()
    }
}
