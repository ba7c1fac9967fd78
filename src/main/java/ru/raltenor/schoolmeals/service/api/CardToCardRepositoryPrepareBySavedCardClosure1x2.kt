/*
 * Exposes CardInfoType.Companion.byName as a callable Function1 from a nullable string to
 * CardInfoType.
 */
package ru.raltenor.schoolmeals.service.api

import ru.raltenor.schoolmeals.domain.models.CardInfoType

internal class CardToCardRepositoryPrepareBySavedCardClosure1x2(private val receiver: CardInfoType.Companion) : Function1<String?, CardInfoType> {
	override operator fun invoke(p1: String?): CardInfoType = receiver.byName(p1)
}
