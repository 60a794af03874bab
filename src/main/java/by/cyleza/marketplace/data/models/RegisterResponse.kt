/*
 * Models the reply to a registration attempt: a success flag, optional nested RegisterResponseData
 * and an optional message, all Parcelable. The nested data is written inline after an int presence
 * flag, so the reader can tell whether to decode it before reading message.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

data class RegisterResponse(
    val success: Boolean,
    val data: RegisterResponseData? = null,
    val message: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else RegisterResponseData.CREATOR.createFromParcel(parcel),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        // Presence flag followed by the nested data, if any
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        parcel.writeString(message)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RegisterResponse> {
        override fun createFromParcel(parcel: Parcel): RegisterResponse = RegisterResponse(parcel)
        override fun newArray(size: Int): Array<RegisterResponse?> = arrayOfNulls(size)
    }
}
