/*
 * Holds a message about a product sent to a vendor, with optional guest contact details and
 * attachment strings, and moves it between Android components as a Parcel. writeToParcel and
 * CREATOR.createFromParcel must stay in step because the fields are written and read in one fixed
 * order, so adding or moving a field means changing both.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
    val user_id: Int,
    val vendor_id: Int,
    val product_id: Int,
    val subject: String,
    val message: String,
    val guest_email: String? = null,
    val guest_name: String? = null,
    @SerializedName("attachments") val attachments: List<String>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(user_id)
        parcel.writeInt(vendor_id)
        parcel.writeInt(product_id)
        parcel.writeString(subject)
        parcel.writeString(message)
        parcel.writeString(guest_email)
        parcel.writeString(guest_name)
        // writeStringList marks a null list, and createStringArrayList reads that marker back as
        // null, so a request without attachments stays null after the round trip.
        parcel.writeStringList(attachments)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SendMessageRequest> {
        override fun createFromParcel(parcel: Parcel): SendMessageRequest {
            return SendMessageRequest(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<SendMessageRequest?> {
            return arrayOfNulls(size)
        }
    }
}
