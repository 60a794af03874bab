/*
 * Holds the message and redirect values from a registration reply, written to a Parcel as two
 * strings in that order.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

data class RegisterResponseData(
    val message: String,
    val redirect: String
) : Parcelable {
    /**
     * Both reads throw on null. RegisterResponse calls this through CREATOR only after reading a
     * presence flag of 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(redirect)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RegisterResponseData> {
        override fun createFromParcel(parcel: Parcel): RegisterResponseData = RegisterResponseData(parcel)
        override fun newArray(size: Int): Array<RegisterResponseData?> = arrayOfNulls(size)
    }
}
