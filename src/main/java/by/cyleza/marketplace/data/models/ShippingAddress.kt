/*
 * Holds a delivery address of five required text fields. writeToParcel writes them as strings in
 * declaration order, and createFromParcel must read them back in exactly that order.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

data class ShippingAddress(
    val first_name: String,
    val last_name: String,
    val address_1: String,
    val city: String,
    val phone: String
) : Parcelable {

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

    companion object CREATOR : Parcelable.Creator<ShippingAddress> {
        override fun createFromParcel(parcel: Parcel): ShippingAddress {
            // Every read uses !!, so a parcel holding a null string here throws a
            // NullPointerException instead of producing an empty field.
            return ShippingAddress(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShippingAddress?> {
            return arrayOfNulls(size)
        }
    }
}
