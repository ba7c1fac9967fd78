/*
 * Maps integer status codes to loyalty states by a linear scan. fromStatus(-1) gives
 * NOT_AVAILABLE, and an unknown code such as 2 gives null.
 */
package ru.raltenor.schoolmeals.viewmodel

enum class LoyaltyStatus(val status: Int) {
    ENABLED(1),
    NOT_AVAILABLE(-1),
    DISABLED(0);

    companion object {
        fun fromStatus(i: Int): LoyaltyStatus? {
            for (value in LoyaltyStatus.values()) {
                if (value.status == i) {
                    return value
                }
            }
            return null
        }
    }
}
