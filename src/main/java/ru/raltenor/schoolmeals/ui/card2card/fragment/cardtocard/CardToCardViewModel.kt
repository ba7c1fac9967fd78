/*
 * Loads saved cards and card codes into one observable state, tracks the input mode and selected
 * card, deletes saved cards and asks the injected repository to prepare payment documents.
 * sourceData merges both repository streams and emits Loaded only after each has succeeded once,
 * which sourceLoadedFlags tracks. A loading or error status from either stream overwrites that
 * state. Saved cards pass through _savedCards, so any change to that list re-emits Loaded and
 * recomputes the mode.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.domain.models.CardCodes
import ru.raltenor.schoolmeals.domain.models.PrepareDoc
import ru.raltenor.schoolmeals.domain.models.SavedCard
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.service.api.CardToCardRepository
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.BaseCard2CardViewModel

class CardToCardViewModel : BaseCard2CardViewModel() {

    @Inject
    lateinit var repository: CardToCardRepository

    private var cardCodes: CardCodes? = null
    var selectedCard: SavedCard? = null
        private set

    private val mutableState = MutableLiveData<CardToCardState>()
    val state: LiveData<CardToCardState> = mutableState

    private val mutableMode = MutableLiveData<CardModeState>()
    val mode
        get() = mutableMode as LiveData<CardModeState>

    /**
     * Each flag turns true on that source's first success and is never reset, so after both arrive
     * every later success re-emits Loaded.
     */
    private val sourceLoadedFlags = hashMapOf(
        SourceDataType.SAVED_CARDS to false,
        SourceDataType.CARD_CODES to false
    )

    private fun checkAllSourcesLoaded() = sourceLoadedFlags.values.all { it }

    private val _savedCards = MutableLiveData<List<SavedCard>>()
    /**
     * Lazy, so the repository injected in init is already set when the sources are first
     * subscribed.
     */
    val sourceData by lazy {
        MediatorLiveData<SourceDataState>().also { stateSource ->

            stateSource.addSource(repository.getCardCodes()) { data ->
                // 90 - success, 91 - loading, 92 - error
                when(data.status) {
                    90 -> {
                        cardCodes = data.data
                        sourceLoadedFlags[SourceDataType.CARD_CODES] = true

                        if (checkAllSourcesLoaded()) {
                            // The card list cannot be null here, because only the _savedCards
                            // observer sets the SAVED_CARDS flag, and it runs after the list holds
                            // a value.
                            stateSource.value = SourceDataState.Loaded(_savedCards.value!!, cardCodes)
                        }
                    }
                    91 -> {
                        stateSource.value = SourceDataState.LoadingState
                    }
                    92 -> {
                        stateSource.value = SourceDataState.Error(data.message ?: "")
                    }
                }
            }


            stateSource.addSource(repository.getSavedCards()) { data ->
                when(data.status) {
                    90 -> {
                        // Success only stores the list. The _savedCards source below sets the flag
                        // and emits, and deleteCard reuses that same path.
                        _savedCards.value = data.data!!.cards
                    }
                    91 -> {
                        stateSource.value = SourceDataState.LoadingState
                    }
                    92 -> {
                        stateSource.value = SourceDataState.Error(data.message ?: "")
                    }
                }
            }

            stateSource.addSource(_savedCards) {
                sourceLoadedFlags[SourceDataType.SAVED_CARDS] = true
                val cards = _savedCards.value!!
                if (checkAllSourcesLoaded()) {
                    stateSource.value = SourceDataState.Loaded(cards, cardCodes)
                }

                // The mode follows the list. An empty list, for example after deleting the last
                // card, gives OnlyNewCardMode; otherwise SavedCards keeps the current selection.
                mutableMode.value = if (cards.isNotEmpty()) CardModeState.SavedCards(selectedCard) else CardModeState.OnlyNewCardMode
            }


        }
    }

    init {
        AppComponentHolder.appComponent.inject(this)
    }

    fun setMode(modeType: ModeType) {
        mutableMode.value = when(modeType) {
            ModeType.SAVED_CARDS -> CardModeState.SavedCards(selectedCard)
            ModeType.NEW_CARD -> CardModeState.NewCardMode
            ModeType.ONLY_NEW_CARD -> CardModeState.OnlyNewCardMode
        }
    }

    fun deleteCard(card: SavedCard) {
        viewModelScope.launch {

            // Set before the suspending call so observers can show progress. viewModelScope runs
            // on the main thread, so value is assigned directly.
            mutableState.value = CardToCardState.DeletingState

            val resource = repository.deleteSavedCard(card.cardId)

            // 90 - success, any other status is treated as an error
            when(resource.status) {
                90 -> {
                    // Clears the selection if it was the deleted card, so the mode recomputed from
                    // _savedCards does not carry it.
                    if (selectedCard == card) {
                        selectedCard = null
                    }
                    val cards = _savedCards.value
                    // Needs the saved cards to have loaded. Writing the new list back triggers the
                    // _savedCards source, which re-emits Loaded and the mode.
                    val cardList = cards!!.toMutableList()
                    cardList.remove(card)
                    _savedCards.value = cardList
                    mutableState.value = CardToCardState.Success(card)
                }
                else -> {
                    mutableState.value = CardToCardState.Error(resource.message ?: "Ошибка")
                }
            }

        }
    }

    fun prepareNewCardDoc(
        amount: Double,
        number: String,
        operationType: Int,
        paySystem: Int,
        saveCard: Boolean
    ) : LiveData<Resource<PrepareDoc>> {
        // saveCard is sent as true or null, never false.
        return repository.prepare(number, paySystem, operationType, amount, if (saveCard) saveCard else null)
    }

    fun prepareSavedCardDoc(amount: Double) : LiveData<Resource<PrepareDoc>> {
        // Needs a card chosen through selectCard, and that selection must not have been cleared by
        // deleting it.
        return repository.prepareBySavedCard(selectedCard!!.cardId, amount)
    }

    fun selectCard(card: SavedCard) {
        selectedCard = card
        mutableMode.value = CardModeState.SavedCards(selectedCard = card)
    }

    enum class ModeType {
        NEW_CARD,
        SAVED_CARDS,
        ONLY_NEW_CARD
    }

    enum class SourceDataType {
        SAVED_CARDS,
        CARD_CODES
    }

}
