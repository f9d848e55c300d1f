/*
 * Holds one media entry (numeric id, url and type strings) that Moshi maps from JSON keys of the
 * same names and that Android can carry in a Parcel. The Parcel constructor must read the fields
 * in the order that writeToParcel writes them.
 */
package io.zaltalia.rdr2map.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.jvm.JvmField

@JsonClass(generateAdapter = true)
data class MediaItem (
        @Json(name="id") val id: Int,
        @Json(name="url") val url: String,
        @Json(name="type") val type: String
) : Parcelable {
    @Suppress("unused")
    companion object MediaItemCompanion {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaItem> = object : Parcelable.Creator<MediaItem> {
            override fun createFromParcel(parcel: Parcel): MediaItem {
                return MediaItem(parcel)
            }

            override fun newArray(size: Int): Array<MediaItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(url)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }
}
