/*
 * Fetches card-to-card transfer data from the REST service and turns each raw response into its
 * domain model. Every request passes preferences.deviceUuid and the current ticket first, then the
 * arguments specific to that call. Two call styles are used. The performCall methods set client
 * and mapper inside their block and return LiveData (prepare declares
 * LiveData<Resource<PrepareDoc>>). The suspend methods pass a mapper and a request lambda to
 * networkCall. Each mapper is a ReflectionMapperImpl for the top-level Raw and domain pair, given
 * nested mappers or closure objects for the types inside it.
 */
package ru.raltenor.schoolmeals.service.api

import androidx.lifecycle.LiveData
import ru.raltenor.schoolmeals.api.mapper.ReflectionMapperImpl
import ru.raltenor.schoolmeals.api.model.response.AuthCheckResponseRaw
import ru.raltenor.schoolmeals.api.model.response.BaseResponse
import ru.raltenor.schoolmeals.api.model.response.C2CTransferRaw
import ru.raltenor.schoolmeals.api.model.response.CardCodeRaw
import ru.raltenor.schoolmeals.api.model.response.CardCodesRaw
import ru.raltenor.schoolmeals.api.model.response.CardInfoRaw
import ru.raltenor.schoolmeals.api.model.response.CheckResultRaw
import ru.raltenor.schoolmeals.api.model.response.CommsRaw
import ru.raltenor.schoolmeals.api.model.response.ConfirmSmsRaw
import ru.raltenor.schoolmeals.api.model.response.DocRaw
import ru.raltenor.schoolmeals.api.model.response.PayCardRaw
import ru.raltenor.schoolmeals.api.model.response.PayInfoRaw
import ru.raltenor.schoolmeals.api.model.response.PaySystemAuthRaw
import ru.raltenor.schoolmeals.api.model.response.PaySystemInitAuthRaw
import ru.raltenor.schoolmeals.api.model.response.PrepareDocRaw
import ru.raltenor.schoolmeals.api.model.response.SavedCardRaw
import ru.raltenor.schoolmeals.api.model.response.SavedCardsRaw
import ru.raltenor.schoolmeals.api.model.response.ScretchInitRaw
import ru.raltenor.schoolmeals.api.model.response.SecurityCheckRaw
import ru.raltenor.schoolmeals.api.model.response.SendDocRaw
import ru.raltenor.schoolmeals.api.model.response.SmsInitRaw
import ru.raltenor.schoolmeals.api.model.response.StatusObjectRaw
import ru.raltenor.schoolmeals.domain.models.AuthCheckResponse
import ru.raltenor.schoolmeals.domain.models.AuthMethod
import ru.raltenor.schoolmeals.domain.models.C2CTransfer
import ru.raltenor.schoolmeals.domain.models.CardCode
import ru.raltenor.schoolmeals.domain.models.CardCodes
import ru.raltenor.schoolmeals.domain.models.CardInfo
import ru.raltenor.schoolmeals.domain.models.CardInfoType
import ru.raltenor.schoolmeals.domain.models.CheckResult
import ru.raltenor.schoolmeals.domain.models.Comms
import ru.raltenor.schoolmeals.domain.models.ConfirmSms
import ru.raltenor.schoolmeals.domain.models.Doc
import ru.raltenor.schoolmeals.domain.models.PayCard
import ru.raltenor.schoolmeals.domain.models.PayInfo
import ru.raltenor.schoolmeals.domain.models.PaySystemAuth
import ru.raltenor.schoolmeals.domain.models.PaySystemInitAuth
import ru.raltenor.schoolmeals.domain.models.PrepareDoc
import ru.raltenor.schoolmeals.domain.models.SavedCard
import ru.raltenor.schoolmeals.domain.models.SavedCards
import ru.raltenor.schoolmeals.domain.models.ScretchInit
import ru.raltenor.schoolmeals.domain.models.SecurityCheck
import ru.raltenor.schoolmeals.domain.models.SendDoc
import ru.raltenor.schoolmeals.domain.models.SmsInit
import ru.raltenor.schoolmeals.domain.models.StatusObject
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.dsl.networkCall
import ru.raltenor.schoolmeals.dsl.performCall
import ru.raltenor.schoolmeals.service.AppPreferences

/**
 * Keeps no mutable state of its own. The user identity is read from preferences again on every
 * request.
 */
class CardToCardRepository(
	val preferences: AppPreferences,
	val retrofit: RestApiClient
) {

	/**
	 * This getter runs on each access, so every request carries the ticket of the user currently
	 * held in preferences. With no user, or a user without a ticket, it returns an empty string
	 * instead of null.
	 */
	internal val ticket: String
		get() = preferences.user.value?.ticket.orEmpty()

	/**
	 * The outer mapper is given a second ReflectionMapperImpl for the same StatusObjectRaw and
	 * StatusObject pair as its nested mapper.
	 */
	fun getOperStatus() = performCall<StatusObjectRaw, StatusObject> {
		client = retrofit.service.getStatus(preferences.deviceUuid, ticket)
		mapper = ReflectionMapperImpl(
			StatusObjectRaw::class,
			StatusObject::class,
			ReflectionMapperImpl(
				StatusObjectRaw::class,
				StatusObject::class
			)
		)
	}

	fun getCardCodes() = performCall<CardCodesRaw, CardCodes> {
		client = retrofit.service.getCardCodes(preferences.deviceUuid, ticket)
		// The CardCodeRaw to CardCode mapper is nested inside the CardCodesRaw to CardCodes
		// mapper, which receives it as an extra argument.
		mapper = ReflectionMapperImpl(
			CardCodesRaw::class,
			CardCodes::class,
			ReflectionMapperImpl(
				CardCodeRaw::class,
				CardCode::class
			)
		)
	}

	/**
	 * Unlike the performCall methods, this is a suspend function, so it must be called from a
	 * coroutine or another suspend function.
	 */
	suspend fun getPaySystemAuth() = networkCall(
		mapper = ReflectionMapperImpl(
			PaySystemAuthRaw::class,
			PaySystemAuth::class
		)
	) {
		retrofit.service.getPaySystemAuth(preferences.deviceUuid, ticket)
	}

	/**
	 * CardToCardRepositorySendConfirmSmsClosure2 is passed as it stands, not constructed. The
	 * CardInfo closures used in the other methods are built with a companion argument instead.
	 */
	suspend fun sendConfirmSms() = networkCall(
		mapper = ReflectionMapperImpl(
			ConfirmSmsRaw::class,
			ConfirmSms::class,
			CardToCardRepositorySendConfirmSmsClosure2
		)
	) {
		retrofit.service.sendConfirmSms(preferences.deviceUuid, ticket)
	}

	/**
	 * Both card codes are nullable and are sent to the service unchanged, so a caller may supply
	 * either, both or neither. CardInfo mapping takes a closure built with CardInfoType.Companion,
	 * and the same pattern recurs wherever CardInfoRaw appears below.
	 */
	suspend fun getCardInfo(
		cardCodeFirst: String?,
		cardCodeSecond: String?
	) = networkCall(
		mapper = ReflectionMapperImpl(
			CardInfoRaw::class, CardInfo::class,
			CardToCardRepositoryGetCardInfoClosure2(CardInfoType.Companion)
		)
	) {
		retrofit.service.getCardInfo(preferences.deviceUuid, ticket, cardCodeFirst, cardCodeSecond)
	}

	fun getSavedCards() = performCall<SavedCardsRaw, SavedCards> {
		client = retrofit.service.getSavedCards(preferences.deviceUuid, ticket)
		// There are three nested levels: SavedCardsRaw, then SavedCardRaw, then CardInfoRaw, and
		// the last level has its own closure built with CardInfoType.Companion.
		mapper = ReflectionMapperImpl(
			SavedCardsRaw::class, SavedCards::class,
			ReflectionMapperImpl(
				SavedCardRaw::class, SavedCard::class,
				ReflectionMapperImpl(
					CardInfoRaw::class, CardInfo::class,
					CardToCardRepositoryGetSavedCardsClosure1x1(CardInfoType.Companion)
				)
			)
		)
	}

	/**
	 * BaseResponse is mapped onto itself, so the result type has no separate domain model.
	 */
	suspend fun deleteSavedCard(cardId: Int) = networkCall(
		mapper = ReflectionMapperImpl(
			BaseResponse::class,
			BaseResponse::class
		)
	) {
		retrofit.service.removeCard(preferences.deviceUuid, ticket, cardId)
	}

	/**
	 * confirmation is nullable and is forwarded as it is. amount is passed as a Double with no
	 * rounding or checks in this method.
	 */
	fun prepare(
		cardCode: String,
		sourceId: Int,
		targetId: Int,
		amount: Double,
		confirmation: Boolean?
	): LiveData<Resource<PrepareDoc>> = performCall<PrepareDocRaw, PrepareDoc> {
		client = retrofit.service.prepare(
			preferences.deviceUuid, ticket,
			cardCode, sourceId, targetId, amount, confirmation
		)
		// The first nested argument is a closure built with AuthMethod.Companion. It is followed
		// by mappers for ScretchInit, SmsInit, PaySystemInitAuth, CheckResult and C2CTransfer. The
		// C2CTransfer branch nests PayInfo, PayCard and Comms, plus CardInfo. prepareBySavedCard
		// builds the same tree, so a change to the shape of PrepareDoc must be made in both
		// places.
		mapper = ReflectionMapperImpl(
			PrepareDocRaw::class,
			PrepareDoc::class,
			CardToCardRepositoryPrepareClosure1x1(AuthMethod.Companion),
			ReflectionMapperImpl(ScretchInitRaw::class, ScretchInit::class),
			ReflectionMapperImpl(SmsInitRaw::class, SmsInit::class),
			ReflectionMapperImpl(PaySystemInitAuthRaw::class, PaySystemInitAuth::class),
			ReflectionMapperImpl(CheckResultRaw::class, CheckResult::class),
			ReflectionMapperImpl(
				C2CTransferRaw::class, C2CTransfer::class,
				ReflectionMapperImpl(
					PayInfoRaw::class, PayInfo::class,
					ReflectionMapperImpl(
						PayCardRaw::class, PayCard::class,
						ReflectionMapperImpl(CommsRaw::class, Comms::class)
					)
				),
				ReflectionMapperImpl(
					CardInfoRaw::class, CardInfo::class,
					CardToCardRepositoryPrepareClosure1x2(CardInfoType.Companion)
				)
			)
		)
	}

	/**
	 * Returns the same PrepareDoc result as prepare. Here the card is chosen by its saved cardId,
	 * without card codes, source or target ids, or a confirmation flag.
	 */
	fun prepareBySavedCard(
		cardId: Int,
		amount: Double
	): LiveData<Resource<PrepareDoc>> = performCall<PrepareDocRaw, PrepareDoc> {
		client = retrofit.service.prepareBySavedCard(preferences.deviceUuid, ticket, cardId, amount)
		mapper = ReflectionMapperImpl(
			PrepareDocRaw::class,
			PrepareDoc::class,
			CardToCardRepositoryPrepareBySavedCardClosure1x1(AuthMethod.Companion),
			ReflectionMapperImpl(ScretchInitRaw::class, ScretchInit::class),
			ReflectionMapperImpl(SmsInitRaw::class, SmsInit::class),
			ReflectionMapperImpl(PaySystemInitAuthRaw::class, PaySystemInitAuth::class),
			ReflectionMapperImpl(CheckResultRaw::class, CheckResult::class),
			ReflectionMapperImpl(
				C2CTransferRaw::class, C2CTransfer::class,
				ReflectionMapperImpl(
					PayInfoRaw::class, PayInfo::class,
					ReflectionMapperImpl(
						PayCardRaw::class, PayCard::class,
						ReflectionMapperImpl(CommsRaw::class, Comms::class)
					)
				),
				ReflectionMapperImpl(
					CardInfoRaw::class, CardInfo::class,
					CardToCardRepositoryPrepareBySavedCardClosure1x2(CardInfoType.Companion)
				)
			)
		)
	}

	/**
	 * The SecurityCheck mapper is given CardToCardRepositoryPrepareClosure1x1 with
	 * AuthMethod.Companion, the same closure class that prepare uses. Any change to that closure
	 * therefore affects both the prepare and the initPayment results.
	 */
	suspend fun initPayment(
		paymentFirst: String,
		paymentSecond: String
	) = networkCall(
		mapper = ReflectionMapperImpl(
			SendDocRaw::class, SendDoc::class,
			ReflectionMapperImpl(DocRaw::class, Doc::class),
			ReflectionMapperImpl(
				SecurityCheckRaw::class, SecurityCheck::class,
				CardToCardRepositoryPrepareClosure1x1(AuthMethod.Companion),
				ReflectionMapperImpl(
					AuthCheckResponseRaw::class,
					AuthCheckResponse::class
				)
			),
			ReflectionMapperImpl(CheckResultRaw::class, CheckResult::class)
		)
	) {
		retrofit.service.initPayment(preferences.deviceUuid, ticket, paymentFirst, paymentSecond)
	}

}
