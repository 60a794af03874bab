/*
 * Holds one product image as parsed by Gson from the "id", "src" and "alt" JSON names, and makes
 * it Parcelable so Android components can pass it around. The Parcel constructor reads id, then
 * src, then alt, which is the order writeToParcel writes them.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProductImage(
    @SerializedName("id")
    val id: Int,
    @SerializedName("src")
    val src: String,
    @SerializedName("alt")
    val alt: String? = null
) : Parcelable {
    /**
     * A null src throws here, since src is non-null while alt may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(src)
        parcel.writeString(alt)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProductImage> {
        override fun createFromParcel(parcel: Parcel): ProductImage = ProductImage(parcel)
        override fun newArray(size: Int): Array<ProductImage?> = arrayOfNulls(size)
    }
}
