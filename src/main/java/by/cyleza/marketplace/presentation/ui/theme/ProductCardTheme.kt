/*
 * Holds the one shared color palette and text styles for the Compose product card. The text styles
 * take their colors from the palette, so changing primaryBlue, accentRed or textMuted also
 * restyles the title, price and minimum-order text. The title's line height is 1.4 times its font
 * size: 15.2 × 1.4 = 21.28 sp.
 */
package by.cyleza.marketplace.presentation.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Карточка товара (Compose) — палитра и типографика.
 */
object ProductCardTheme {
    val primaryBlue: Color = Color(0xFF0A2540)
    val accentGold: Color = Color(0xFFDAA520)
    val accentRed: Color = Color(0xFFC8102E)
    val lightBg: Color = Color(0xFFF8FAFC)
    val borderColor: Color = Color(0xFFE2E8F0)
    val textMuted: Color = Color(0xFF64748B)

    val successGreen: Color = Color(0xFF16A34A)

    val White: Color = Color(0xFFFFFFFF)
    val Black: Color = Color(0xFF000000)

    // Каталог: заголовок, цены, минимальный заказ, доставка, валюта.
    val ProductTitle: TextStyle = TextStyle(
        color = primaryBlue,
        fontSize = 15.2.sp,
        lineHeight = 21.28.sp,
        fontWeight = FontWeight.W600,
    )
    /**
     * The price uses the accent red and the heaviest weight here, W800, so it stands out against
     * the title's W600.
     */
    val ProductPrice: TextStyle = TextStyle(
        color = accentRed,
        fontSize = 19.2.sp,
        fontWeight = FontWeight.W800,
    )
    val ProductMinOrder: TextStyle = TextStyle(
        color = textMuted,
        fontSize = 12.8.sp,
    )
    /**
     * This style has the same 12.8 sp size as ProductMinOrder and differs only in color and
     * weight, so the two can sit on one line without the baseline shifting.
     */
    val ProductMinOrderStrong: TextStyle = TextStyle(
        color = primaryBlue,
        fontSize = 12.8.sp,
        fontWeight = FontWeight.W700,
    )
    /**
     * This style and CurrencySelectText set their dark text color inline, not from the palette, so
     * palette edits leave them unchanged.
     */
    val DeliveryStatus: TextStyle = TextStyle(
        color = Color(0xFF1A1A1A),
        fontSize = 13.6.sp,
        fontWeight = FontWeight.W600,
    )
    val CurrencySelectText: TextStyle = TextStyle(
        color = Color(0xFF1A1A1A),
        fontSize = 9.sp,
        fontWeight = FontWeight.W600,
    )
}
