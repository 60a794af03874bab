package by.cyleza.marketplace.data.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// Модели для категорий
@Parcelize
data class Category(
    val id: Int,
    val name: String,
    val slug: String? = null,
    val parent: Int? = null
) : Parcelable
