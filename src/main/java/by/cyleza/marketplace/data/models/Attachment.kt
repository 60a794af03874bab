/*
 * Holds an attachment's URL, type and name, mapped from JSON keys by Gson; size and mime_type are
 * null when absent.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Attachment(
    @SerializedName("url") val url: String,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("size") val size: Long? = null,
    @SerializedName("mime_type") val mimeType: String? = null
) : Parcelable
