package by.cyleza.marketplace.data.models

/**
 * Централизованные данные для профильного меню
 */
object ProfileMenuData {

    // Основные разделы
    val mainSections = listOf(
        MenuItem(
            id = "orders",
            emoji = "📦",
            title = "Мои заказы",
            slug = null
        ),
        MenuItem(
            id = "favorites",
            emoji = "❤️",
            title = "Избранное",
            slug = null
        ),
        MenuItem(
            id = "messages",
            emoji = "💬",
            title = "Сообщения",
            slug = null
        )
    )

    // Информационные разделы
    val infoSections = listOf(
        MenuItem(
            id = "about",
            emoji = "ℹ️",
            title = "О нас",
            slug = "about-us"
        ),
        MenuItem(
            id = "contacts",
            emoji = "📞",
            title = "Контакты",
            slug = "contacts"
        ),
        MenuItem(
            id = "for_buyers",
            emoji = "🛒",
            title = "Покупателям",
            slug = "for-buyers"
        ),
        MenuItem(
            id = "for_suppliers",
            emoji = "🏪",
            title = "Поставщикам",
            slug = "for-suppliers"
        ),
        MenuItem(
            id = "goods_from_china",
            emoji = "🇨🇳",
            title = "Товары из Китая",
            slug = "goods-from-china"
        ),
        MenuItem(
            id = "app",
            emoji = "📱",
            title = "Мобильное приложение",
            slug = "tfsr-marketplace-app"
        ),
        MenuItem(
            id = "legal",
            emoji = "⚖️",
            title = "Юридическая информация",
            slug = "juridicheskaja-informacija"
        ),
        MenuItem(
            id = "logistics",
            emoji = "📦",
            title = "Калькулятор логистики",
            slug = "logistics-calculator"
        )
    )

    // Полный список
    val allSections: List<MenuItem> = mainSections + infoSections
}
