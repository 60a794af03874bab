/*
 * Carries the same five address fields in the same parcel order as ShippingAddress, but as a
 * separate type.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

data class ShippingAddressRequest(
    val first_name: String,
    val last_name: String,
    val address_1: String,
    val city: String,
    val phone: String
) : Parcelable {

    /**
     * The write order is the contract with createFromParcel. If city and phone were swapped here
     * only, a rebuilt request would hold the phone number as its city.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(address_1)
        parcel.writeString(city)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShippingAddressRequest> {
        override fun createFromParcel(parcel: Parcel): ShippingAddressRequest {
            // Reads follow the write order, and each !! fails on a null string.
            return ShippingAddressRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShippingAddressRequest?> {
            return arrayOfNulls(size)
        }
    }
}
