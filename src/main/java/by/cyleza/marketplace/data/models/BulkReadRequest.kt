/*
 * Wraps a list of integer message ids as a Parcelable request.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BulkReadRequest(
    val message_ids: List<Int>
) : Parcelable
