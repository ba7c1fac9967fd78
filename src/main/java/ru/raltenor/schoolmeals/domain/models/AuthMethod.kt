/*
 * Lists the supported authentication methods and maps a raw name string to one of them, falling
 * back to UNKNOWN.
 */
package ru.raltenor.schoolmeals.domain.models

enum class AuthMethod {
    SMS,
    PAY_SYSTEM,
    UNKNOWN;

    companion object {
        @JvmStatic
        fun byName(name: String?): AuthMethod {
            name?.let {
                for (authMethod in AuthMethod.values()) {
                    if (authMethod.name == name) {
                        return authMethod;
                    }
                }
                return AuthMethod.UNKNOWN;
            } ?: run {
                return AuthMethod.UNKNOWN;
            }
        }
    }
}
