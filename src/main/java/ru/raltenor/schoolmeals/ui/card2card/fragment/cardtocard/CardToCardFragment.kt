/*
 * Runs a card-to-card payment screen where the user enters an amount and pays with either a saved
 * card or a new card typed into a card widget. CardToCardViewModel owns the mode, the saved-card
 * list and the deletion state, and the fragment observes these LiveData streams to switch views on
 * and off. Whether the widget card and the amount are valid is kept in two local fields. Both
 * fields feed updateConfirmButton, which runs again after every mode change, widget result and
 * amount change. Confirming asks the view model for a prepared document, passes it to the
 * activity-scoped UserViewModel and moves to the next screen.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.forEach
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cardform.library.widget.input.data.model.CardModel
import io.card.payment.CreditCard
import ru.raltenor.agro2.core.ui.helpers.viewbinding.viewBinding
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.binding.PaymentFormBinding as FragmentCardToCardBinding
import ru.raltenor.schoolmeals.binding.SavedCardItemBinding as ItemSavedCardBinding
import ru.raltenor.schoolmeals.domain.models.PrepareDoc
import ru.raltenor.schoolmeals.domain.models.SavedCard
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.ui.card2card.activity.Navigator
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.BaseCard2CardFragment
import ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard.textwatcher.AmountTextWatcher
import ru.raltenor.schoolmeals.ui.widgets.creditcard.CreditCardWidget
import ru.raltenor.schoolmeals.util2.CardIconProvider
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class CardToCardFragment : BaseCard2CardFragment() {

  lateinit var cardsViewModel: CardToCardViewModel
  lateinit var cardResultListener: CreditCardWidget.ResultListener
  /**
   * Holds the last card the widget reported as valid, or null after it reports an invalid card.
   * This is separate from cardsViewModel.selectedCard, which tracks the saved-card choice.
   */
  private var selectedCard: CardModel? = null
  /**
   * Starts false, so the confirm button stays disabled until the amount watcher reports a valid
   * amount through validateAmount.
   */
  private var amountValid = false

  private val binding by viewBinding(FragmentCardToCardBinding::bind)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Scoped to this fragment, so the same instance comes back after a configuration change.
    cardsViewModel = ViewModelProviders.of(this).get(CardToCardViewModel::class.java)
    // Must run before onViewCreated, which hands the lateinit listener to the widget. Reading it
    // earlier would throw.
    createCardResultListener()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_card_to_card, container, false)
  }

  private object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      // Do nothing
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.apply {
      creditCardWidget.resultListener = cardResultListener
      creditCardWidget.fragment = this@CardToCardFragment
      creditCardWidget.bindViewModel(cardsViewModel, this@CardToCardFragment)

      // Setting a listener makes the progress layout clickable, so taps on it are consumed while
      // it is visible.
      progressLayout.setOnClickListener(NoOpClickListener)
      amount.addTextChangedListener(AmountTextWatcher(::validateAmount))

      confirmButton.setOnClickListener {
        val liveData: LiveData<Resource<PrepareDoc>> =
          if (cardsViewModel.mode.value is CardModeState.SavedCards) {
            cardsViewModel.prepareSavedCardDoc(amount.text.toString().toDouble())
          } else {
            val card: CardModel = creditCardWidget.getCard()
            cardsViewModel.prepareNewCardDoc(
              amount.text.toString().toDouble(),
              card.number,
              card.expiry.month,
              card.expiry.year,
              binding.cbSaveCard.isChecked
            )
          }

        liveData.observe(
          viewLifecycleOwner,
          Observer<Resource<PrepareDoc>> { docResponse ->
            // 91 - loading, 90 - document prepared, 92 - error
            when (docResponse?.status) {
              91 -> {
                progressLayout.visibility = View.VISIBLE
              }
              90 -> {
                // Assumes that a status-90 resource always carries data. A null here would throw.
                val doc = docResponse.data!!
                activity?.run {
                  // The document goes to a view model scoped to the activity, so the screen opened
                  // by Navigator can read it after this fragment leaves.
                  val vm = ViewModelProviders.of(this).get(UserViewModel::class.java)
                  vm.prepareDocs.postValue(doc)
                }
                Navigator.openPrepareDoc()
              }
              92 -> {
                progressLayout.visibility = View.GONE
                showError(docResponse.message)
              }
            }
          }
        )
      }

      // One listener serves both checkboxes. Any view other than cbNewCard switches to saved-card
      // mode.
      val modeListener = View.OnClickListener {
        if (it == cbNewCard) {
          cardsViewModel.setMode(CardToCardViewModel.ModeType.NEW_CARD)
        } else {
          cardsViewModel.setMode(CardToCardViewModel.ModeType.SAVED_CARDS)
        }
      }
      cbNewCard.setOnClickListener(modeListener)
      cbMySavedCards.setOnClickListener(modeListener)
      observeViewModel()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only a result with request code 213 that carries the scanner's scanResult extra is used.
    // Other results are ignored.
    if (requestCode == 213 && data != null &&
      data.hasExtra("io.card.payment.scanResult")
    ) {
      val scanResult = data.getParcelableExtra<CreditCard>("io.card.payment.scanResult")
      scanResult?.run {
        binding.creditCardWidget.setCardNumber(formattedCardNumber)
        // The expiry is copied only when the scanner marks it valid, so a partial scan fills in
        // just the number.
        if (isExpiryValid) {
          binding.creditCardWidget.setExpiration(expiryMonth, expiryYear)
        }
      }
    }
  }

  private fun renderSavedCards(state: SourceDataState.Loaded) {
    binding.apply {
      progressLayout.visibility = View.GONE
      creditCardWidget.cardCodes = state.cardCodes
      // Rows are rebuilt from scratch on every Loaded emission, so a reload never leaves duplicate
      // rows.
      llSavedCards.removeAllViews()

      if (state.cards.isNotEmpty()) {
        for (card in state.cards) {
          val itemBinding = ItemSavedCardBinding.inflate(layoutInflater)
          itemBinding.apply {
            tvCardName.text = card.cardName(requireContext())
            // The card is stored as the row's tag so that updateSavedCardViews can find the
            // selected row by equality.
            root.tag = card
            tvCardName.setOnClickListener {
              cardsViewModel.selectCard(card)
            }
            paySystemIcon.setImageDrawable(CardIconProvider.getCardIcon(card.cardInfo, requireContext()))
            paySystemIcon.setOnClickListener {
              cardsViewModel.selectCard(card)
            }
            deleteIcon.setOnClickListener {
              AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.card_deleting_title)
                // Deletion happens only on the positive button. The result arrives through the
                // state observer: DeletingState, then Success or Error.
                setPositiveButton(R.string.agree) { _, _ ->
                  cardsViewModel.deleteCard(card)
                }
                setNegativeButton(R.string.cancel) { _, _ -> }
                setMessage(R.string.card_deleting_message)
              }.create().show()
            }
            // New rows get their alpha and highlight only when the mode observer next calls
            // updateSavedCardViews.
            llSavedCards.addView(root)
          }
        }
      }
    }
  }

  private fun observeViewModel() {
    cardsViewModel.apply {
      sourceData.observe(viewLifecycleOwner,
        Observer { state: SourceDataState ->
          when (state) {
            is SourceDataState.Loaded -> {
              renderSavedCards(state)
            }
            is SourceDataState.Error -> {
              binding.apply {
                progressLayout.visibility = View.GONE
              }
            }
            SourceDataState.LoadingState -> {
              binding.apply {
                progressLayout.visibility = View.VISIBLE
              }
            }
          }
        }
      )
      mode.observe(viewLifecycleOwner,
        Observer { state: CardModeState ->
          binding.apply {
            when (state) {
              CardModeState.NewCardMode -> {
                cbMySavedCards.isChecked = false
                cbNewCard.isChecked = true
                llSavedCards.isEnabled = false
                grpSavedCards.visibility = View.VISIBLE
                cardData.visibility = View.GONE
                creditCardWidget.visibility = View.VISIBLE
                cbSaveCard.visibility = View.VISIBLE
                // Dims all saved rows and clears any highlight, because a saved card is not used
                // in new-card mode.
                updateSavedCardViews(enable = false, selectedCard = null)
              }
              // This branch leaves the checkboxes untouched and shows cardData. It is the only
              // branch that hides the saved-card group.
              CardModeState.OnlyNewCardMode -> {
                grpSavedCards.visibility = View.GONE
                cardData.visibility = View.VISIBLE
                creditCardWidget.visibility = View.VISIBLE
                cbSaveCard.visibility = View.VISIBLE
              }
              is CardModeState.SavedCards -> {
                cbMySavedCards.isChecked = true
                cbNewCard.isChecked = false
                llSavedCards.isEnabled = true
                grpSavedCards.visibility = View.VISIBLE
                cardData.visibility = View.GONE
                creditCardWidget.visibility = View.GONE
                cbSaveCard.visibility = View.GONE
                // Restores full opacity and highlights the row whose tag equals the view model's
                // selected card.
                updateSavedCardViews(enable = true, selectedCard = state.selectedCard)
              }
            }
          }
          // The enable rule depends on the mode, so it is checked again after every mode emission.
          updateConfirmButton()
        }
      )
      state.observe(viewLifecycleOwner, Observer { state: CardToCardState ->
        when (state) {
          CardToCardState.DeletingState -> {
            binding.apply {
              progressLayout.visibility = View.VISIBLE
            }
          }
          is CardToCardState.Success -> {
            binding.apply {
              progressLayout.visibility = View.GONE
            }
          }
          is CardToCardState.Error -> {
            binding.apply {
              progressLayout.visibility = View.GONE
              // Errors from card operations appear in a dialog with a single OK button that just
              // closes it.
              val builder = AlertDialog.Builder(requireContext())
              builder.apply {
                setMessage(state.error)
                setPositiveButton(R.string.ok, null)
              }.show()
            }
          }
        }
      })
    }
  }

  private fun updateSavedCardViews(enable: Boolean, selectedCard: SavedCard?) {
    // Rows are dimmed to half opacity when saved cards are disabled. Only the name and the
    // payment-system icon change. The delete icon keeps its opacity.
    val alpha = if (enable) 1f else 0.5f
    binding.llSavedCards.forEach {
      it.findViewById<TextView>(R.id.tvCardName).alpha = alpha
      it.findViewById<ImageView>(R.id.pay_system_icon).alpha = alpha
      // The comparison uses the SavedCard equals on the tag stored in renderSavedCards. Every
      // other row gets its background reset.
      if (selectedCard != null && it.tag == selectedCard) {
        it.setBackgroundResource(R.drawable.layout_round_bg)
      } else {
        it.setBackgroundColor(0)
      }
    }
  }

  /**
   * Called by AmountTextWatcher with the result of each check.
   */
  private fun validateAmount(valid: Boolean) {
    amountValid = valid
    updateConfirmButton()
  }

  private fun createCardResultListener() {
    cardResultListener = object : CreditCardWidget.ResultListener {
      override fun onCardInvalid() {
        selectedCard = null
        updateConfirmButton()
      }

      override fun onCardValid(card: CardModel) {
        selectedCard = card
        updateConfirmButton()
      }
    }
  }

  private fun updateConfirmButton() {
    binding.run {
      confirmButton.isEnabled = amountValid &&
        if (cardsViewModel.mode.value is CardModeState.SavedCards || selectedCard == null) {
          cardsViewModel.mode.value is CardModeState.SavedCards && cardsViewModel.selectedCard != null
        } else true
    }
  }

}
