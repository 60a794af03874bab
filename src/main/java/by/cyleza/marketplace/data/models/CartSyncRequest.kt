/*
 * Request body carrying SyncCartItem entries under the JSON key items.
 */
package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

data class CartSyncRequest(
    @SerializedName("items") val items: List<SyncCartItem>
)
