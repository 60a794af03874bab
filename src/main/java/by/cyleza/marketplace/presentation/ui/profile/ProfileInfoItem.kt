/*
 * Renders a user's profile summary as a white card inside a lazy list item, with lines for
 * company, country, phone and tariff, plus a moderation status for vendors. Every line reads the
 * shared User state during composition, and any null field falls back to a Russian placeholder.
 * The tariff text and its colour are chosen separately from tariffStatus, so both when-blocks need
 * the same status list to stay consistent.
 */
package by.cyleza.marketplace.presentation.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import by.cyleza.marketplace.data.models.User
import by.cyleza.marketplace.presentation.ui.theme.ProductCardTheme

/**
 * Holds a State rather than a User, so reading user.value while composing makes this card
 * recompose when the user changes.
 */
internal class ProfileInfoItem(
    private val user: State<User?>
) {
    /**
     * Invoked like a function from a lazy list item; a null user yields every placeholder and
     * hides the vendor line.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
         Card(
             modifier = Modifier.fillMaxWidth(),
             shape = RoundedCornerShape(12.dp),
             colors = CardDefaults.cardColors(containerColor = Color.White),
             elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
         ) {
             // Country codes RU, BY and CN map to Russian names, any other code is shown
             // unchanged, and a null country shows the placeholder.
             Column(
                 modifier = Modifier
                     .fillMaxWidth()
                     .padding(12.dp)
             ) {
                 // Информация о компании
                 Text(
                     text = "🏢 ${user.value?.companyName ?: "Нет компании"}",
                     style = MaterialTheme.typography.bodyMedium.copy(
                         color = ProductCardTheme.primaryBlue,
                         fontWeight = FontWeight.W600
                     )
                 )

                 // Страна
                 Text(
                     text = "📍 ${
                         user.value?.country?.let {
                             when (it) {
                                 "RU" -> "Россия"
                                 "BY" -> "Беларусь"
                                 "CN" -> "Китай"
                                 else -> it
                             }
                         } ?: "Не указана"}",
                     style = MaterialTheme.typography.bodySmall.copy(
                         color = ProductCardTheme.textMuted
                     )
                 )

                 // Телефон
                 Text(
                     text = "📞 ${user.value?.phone ?: "Телефон не указан"}",
                     style = MaterialTheme.typography.bodySmall.copy(
                         color = ProductCardTheme.textMuted
                     )
                 )

                 // Тариф
                 val tariffLabel = buildString {
                     // The tariff name, or its placeholder, always comes first, and the status and
                     // expiry suffixes follow it.
                     append("💰 Тариф: ${user.value?.tariff ?: "Не выбран"}")
                     // An unrecognised status string gets the "not chosen" suffix, which differs
                     // from a null status.
                     when (user.value?.tariffStatus) {
                         "active" -> append(" ✅ Активен")
                         "expired" -> append(" ❌ Истек")
                         "pending" -> append(" ⏳ Ожидает оплаты")
                         // A null status adds no suffix, so a user with no tariff data sees the
                         // "not chosen" wording only once.
                         null -> {}
                         else -> append(" 📋 Не выбран")
                     }
                     // Null and empty expiry both add nothing, so the "until" suffix appears only
                     // with a real value.
                     val tariffExpiry = user.value?.tariffExpiry
                     if (!tariffExpiry.isNullOrEmpty()) {
                         append(" до $tariffExpiry")
                     }
                 }

                 // The colour follows the status: green for active, red for expired, orange for
                 // pending, and muted for null or any other value.
                 Text(
                     text = tariffLabel,
                     style = MaterialTheme.typography.bodySmall.copy(
                         color = when (user.value?.tariffStatus) {
                             "active" -> Color(0xFF2E7D32) // Зеленый
                             "expired" -> Color(0xFFC62828) // Красный
                             "pending" -> Color(0xFFE65100) // Оранжевый
                             else -> ProductCardTheme.textMuted
                         },
                         fontWeight = FontWeight.W600
                     )
                 )

                 // Статус вендора (если это вендор)
                 if (user.value?.userType == "vendor") {
                     // Known vendor statuses map to labels, an unknown one is shown raw, and null
                     // shows "unknown". The colour is green only for active and red for everything
                     // else, including pending.
                     Text(
                         text = "Статус: ${when (val vendorStatus = user.value?.vendorStatus) {
                             "active" -> "✅ Активен"
                             "pending" -> "⏳ На модерации"
                             "blocked" -> "⛔ Заблокирован"
                             else -> vendorStatus ?: "Неизвестен"
                         }}",
                         style = MaterialTheme.typography.bodySmall.copy(
                             color = if (user.value?.vendorStatus == "active") Color(0xFF2E7D32) else Color(0xFFC62828)
                         )
                     )
                 }
             }
         }

    }
}
