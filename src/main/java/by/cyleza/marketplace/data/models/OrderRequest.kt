/*
 * Carries a new-order request, with its item list, optional shipping address and payment method,
 * through a Parcel. writeToParcel emits the user id, the item count, each item, a presence flag
 * with the optional address, and then the payment method. Creator.createFromParcel consumes them
 * in that same order and hands nested records to their CREATOR objects.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Request model for creating a new order
 */
data class OrderRequest(
    val user_id: Int,
    val items: List<OrderItemRequest>,
    val shipping_address: ShippingAddressRequest? = null,
    val payment_method: String = "invoice"
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(user_id)
        // The count lets the reader size the ArrayList and loop exactly that many times; an empty
        // list writes 0 and reads back as an empty list.
        parcel.writeInt(items.size)
        items.forEach { it.writeToParcel(parcel, flags) }
        // 1 means address fields follow and 0 means none; payment_method is written after either
        // case, so the flag must be read before it.
        if (shipping_address != null) {
            parcel.writeInt(1)
            shipping_address.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(payment_method)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<OrderRequest> {
        override fun createFromParcel(parcel: Parcel): OrderRequest {
            return OrderRequest(
                user_id = parcel.readInt(),
                items = parcel.readInt().let { size ->
                    ArrayList<OrderItemRequest>(size).apply {
                        for (i in 0 until size) {
                            add(OrderItemRequest.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                shipping_address = if (parcel.readInt() != 0) {
                    ShippingAddressRequest.CREATOR.createFromParcel(parcel)
                } else null,
                payment_method = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OrderRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderRequest> = Creator()
    }
}
