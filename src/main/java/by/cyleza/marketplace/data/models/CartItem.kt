/*
 * A cart line with a String price, a mutable quantity starting at 1, and an isSynced flag that is
 * false by default.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CartItem(
    val productId: Int,
    val name: String,
    val price: String,
    val image: String? = null,
    var quantity: Int = 1,
    val minQuantity: Int = 1,
    val isSynced: Boolean = false  // Флаг синхронизации с сервером
) : Parcelable
