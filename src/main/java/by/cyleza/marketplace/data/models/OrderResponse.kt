/*
 * Wraps a success flag, an optional Order and an optional message for passing through a Parcel;
 * when an order is present, it is written inline after a presence flag and rebuilt by
 * Order.CREATOR.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Response wrapper for orders
 */
data class OrderResponse(
    val success: Boolean,
    val order: Order? = null,
    val message: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (success) 1 else 0)
        if (order != null) {
            parcel.writeInt(1)
            order.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        // message is nullable, and readString returns null when null was written, so the reading
        // side uses no !! here.
        parcel.writeString(message)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<OrderResponse> {
        override fun createFromParcel(parcel: Parcel): OrderResponse {
            return OrderResponse(
                success = parcel.readInt() != 0,
                order = if (parcel.readInt() != 0) {
                    Order.CREATOR.createFromParcel(parcel)
                } else null,
                message = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrderResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderResponse> = Creator()
    }
}
