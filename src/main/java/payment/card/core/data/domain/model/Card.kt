package payment.card.core.data.domain.model

/**
 * Данные карты, введённые в виджете
 * @property number номер карты без пробелов
 * @property expiry срок действия
 */
data class Card(val number: String, val expiry: Expiration)
