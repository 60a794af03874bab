/*
 * Flattens one order line into a Parcel and rebuilds it, with Creator reading the five fields in
 * the same order writeToParcel writes them; Order embeds these records inline after its item
 * count.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

data class OrderItem(
    val product_id: Int,
    val name: String,
    val quantity: Int,
    val price: String,
    val total: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(product_id)
        parcel.writeString(name)
        parcel.writeInt(quantity)
        parcel.writeString(price)
        parcel.writeString(total)
    }
    
    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<OrderItem> {
        override fun createFromParcel(parcel: Parcel): OrderItem {
            // Reads must stay in write order (int, string, int, string, string), and a null string
            // at any string position makes its !! throw.
            return OrderItem(
                product_id = parcel.readInt(),
                name = parcel.readString()!!,
                quantity = parcel.readInt(),
                price = parcel.readString()!!,
                total = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OrderItem?> {
            return arrayOfNulls(size)
        }
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderItem> = Creator()
    }
}
