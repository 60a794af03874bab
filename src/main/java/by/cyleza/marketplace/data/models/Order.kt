/*
 * Carries an order record, with its line items and optional shipping address, between Android
 * components by flattening it into a Parcel and rebuilding it. writeToParcel writes the fields in
 * a fixed sequence, and Creator.createFromParcel reads them back in exactly that sequence, so the
 * two must always change together. Nested OrderItem and ShippingAddress values are written inline
 * through their own writeToParcel and read back through their CREATOR objects.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

data class Order(
    val id: Int,
    val number: String,
    val status: String,
    val date_created: String,
    val total: String,
    val currency: String = "BYN",
    val line_items: List<OrderItem> = emptyList(),
    val shipping: ShippingAddress? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(number)
        parcel.writeString(status)
        parcel.writeString(date_created)
        parcel.writeString(total)
        parcel.writeString(currency)
        // The count comes before the items so the reader knows how many OrderItem records to read;
        // two items are written as 2 followed by both items' fields.
        parcel.writeInt(line_items.size)
        line_items.forEach { it.writeToParcel(parcel, flags) }
        // A 1 or 0 flag tells the reader whether shipping fields follow, since it cannot otherwise
        // tell a null address from a present one.
        if (shipping != null) {
            parcel.writeInt(1)
            shipping.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }
    
    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            // Named arguments are evaluated in the order written here, which matches the write
            // order; each !! throws if the parcel holds null where a string was expected.
            return Order(
                id = parcel.readInt(),
                number = parcel.readString()!!,
                status = parcel.readString()!!,
                date_created = parcel.readString()!!,
                total = parcel.readString()!!,
                currency = parcel.readString()!!,
                line_items = parcel.readInt().let { size ->
                    ArrayList<OrderItem>(size).apply {
                        for (i in 0 until size) {
                            add(OrderItem.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                shipping = if (parcel.readInt() != 0) {
                    ShippingAddress.CREATOR.createFromParcel(parcel)
                } else null
            )
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Order> = Creator()
    }
}
