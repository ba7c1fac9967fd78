package ru.raltenor.schoolmeals.domain.models

/**
 * Модель типа карты
 * @property visibleName Наименование типа карты
 */
enum class CardInfoType(val visibleName: String) {

    /**
     * Тип карты MasterCard
     */
    MASTERCARD("MasterCard"),

    /**
     * Тип карты VISA
     */
    VISA("Visa"),

    /**
     * Тип карты Mir
     */
    MIR("Mir"),

    /**
     * Любой другой тип карты
     */
    UNKNOWN("");

    companion object {

        /**
         * Получить тип карты по имени
         */
        @JvmStatic
        fun byName(name: String?): CardInfoType {
            if (name != null) {
                for (type in entries) {
                    // Matches the constant name, e.g. "VISA", not visibleName "Visa"; the
                    // comparison is case-sensitive.
                    if (type.name == name) return type
                }
            }
            // Null or unmatched names give UNKNOWN, so the result is never null.
            return UNKNOWN
        }
    }
}
