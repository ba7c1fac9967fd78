/*
 * Function object delegating to AuthMethod.Companion.byName, which turns a nullable method name
 * into an AuthMethod.
 */
package ru.raltenor.schoolmeals.service.api

import ru.raltenor.schoolmeals.domain.models.AuthMethod

internal class CardToCardRepositoryPrepareBySavedCardClosure1x1(private val receiver: AuthMethod.Companion) : Function1<String?, AuthMethod> {
	override operator fun invoke(p1: String?): AuthMethod = receiver.byName(p1)
}
