package payment.card.core.data.domain.model

/**
 * Срок действия карты: месяц и год (четыре цифры)
 */
data class Expiration(val month: Int, val year: Int)
