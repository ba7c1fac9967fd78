/*
 * Fills a CallHandler for the scratch-card request. The client becomes the getScratchCard call
 * built from the repository's device UUID and ticket, and the mapper converts ScratchCardRaw into
 * ScratchCard by reflection.
 */
package ru.raltenor.schoolmeals.service.api

import ru.raltenor.schoolmeals.api.mapper.ReflectionMapperImpl
import ru.raltenor.schoolmeals.api.model.response.ScratchCardRaw
import ru.raltenor.schoolmeals.domain.models.ScratchCard
import ru.raltenor.schoolmeals.dsl.CallHandler

internal class CardToCardRepositoryGetScretchClosure : (CallHandler<ScratchCardRaw, ScratchCard>) -> Unit {
	/**
	 * Must be assigned before invoke, or reading it throws.
	 */
	lateinit var repository: CardToCardRepository

	fun configure(receiver: CallHandler<ScratchCardRaw, ScratchCard>) {
		receiver.client = (repository.retrofit.service.getScratchCard(repository.preferences.deviceUuid, repository.ticket))
		receiver.mapper = (ReflectionMapperImpl(ScratchCardRaw::class, ScratchCard::class))
	}

	override fun invoke(receiver: CallHandler<ScratchCardRaw, ScratchCard>) = configure(receiver)
}
