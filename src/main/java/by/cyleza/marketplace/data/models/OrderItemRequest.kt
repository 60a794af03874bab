/*
 * Flattens a requested order line of product id, quantity and price into a Parcel and rebuilds it
 * through Creator in the same field order; OrderRequest writes a list of these inline.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Request model for creating order items
 */
data class OrderItemRequest(
    val product_id: Int,
    val quantity: Int,
    val price: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(product_id)
        parcel.writeInt(quantity)
        parcel.writeString(price)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<OrderItemRequest> {
        override fun createFromParcel(parcel: Parcel): OrderItemRequest {
            // Fields are read as int, int, string, mirroring writeToParcel; a null price makes the
            // !! throw.
            return OrderItemRequest(
                product_id = parcel.readInt(),
                quantity = parcel.readInt(),
                price = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OrderItemRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderItemRequest> = Creator()
    }
}
