/*
 * Holds the server's reply to a sent message: a success flag plus an optional message id, text and
 * updated count. The Boolean and the nullable Ints are encoded as ints when written, and
 * createFromParcel decodes them in the same order.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

data class SendMessageResponse(
    val success: Boolean,
    val message_id: Int? = null,
    val message: String? = null,
    val updated_count: Int? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Each nullable Int is preceded by a presence flag (1 = value follows, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The reader treats any nonzero value as true.
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeInt(if (message_id != null) 1 else 0)
        message_id?.let { parcel.writeInt(it) }
        parcel.writeString(message)
        parcel.writeInt(if (updated_count != null) 1 else 0)
        updated_count?.let { parcel.writeInt(it) }
    }

    companion object CREATOR : Parcelable.Creator<SendMessageResponse> {
        override fun createFromParcel(parcel: Parcel): SendMessageResponse {
            // Each flag is read before its value, so a value is only read where a 1 was written.
            // For example, when message_id is null only a 0 is written, and reading moves straight
            // on to the message string.
            return SendMessageResponse(
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SendMessageResponse?> {
            return arrayOfNulls(size)
        }
    }
}
