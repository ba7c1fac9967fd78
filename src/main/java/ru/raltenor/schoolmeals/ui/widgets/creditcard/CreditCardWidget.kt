/*
 * A card-entry view that takes a card number and an MM/YY expiry, keeps one validity flag per
 * field, and reports a Card or an invalid state to a ResultListener whenever either flag changes.
 * The expiry watcher is attached at construction. The number watcher is attached only in
 * initViewModel, so the number field reports nothing until a view model is bound. The view model's
 * cardInfo stream drives the progress spinner, bank name and payment-system icon. A scan button
 * starts card.io through the host fragment, and the scanned values come back through setCardNumber
 * and setExpiration.
 */
package ru.raltenor.schoolmeals.ui.widgets.creditcard

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import io.card.payment.CardIOActivity
import payment.card.core.data.domain.model.Card
import payment.card.core.data.domain.model.Expiration
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.domain.models.CardCodes
import ru.raltenor.schoolmeals.domain.models.CardInfo
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.util2.CardIconProvider
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.ViewModelLocator
import ru.raltenor.schoolmeals.ui.customview.AttachableViewModelHost
import ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher.CardNumberTextWatcher
import ru.raltenor.schoolmeals.ui.widgets.creditcard.textwatcher.ExpiryDateTextWatcher
import ru.raltenor.schoolmeals.util.hideKeyboard

class CreditCardWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), AttachableViewModelHost<CreditCardViewModel> {

    // Status codes: 90 - loaded, 91 - loading, 92 - error
    val cardInfoObserver = Observer<Resource<CardInfo>> { resource ->
        when (resource?.status) {
            // Loaded: hides the spinner and shows the bank name and the icon resolved from the
            // returned card info.
            90 -> {
                progress.visibility = View.GONE

                emitent_title.text = resource.data?.bankName
                pay_system_icon
                    .setImageDrawable(resource.data?.run { CardIconProvider.getCardIcon(this, context) })
            }
            // Loading: clears the previous bank name and icon so an earlier lookup is not shown
            // during a new one.
            91 -> {
                progress.visibility = View.VISIBLE

                pay_system_icon.setImageDrawable(ContextCompat.getDrawable(context, R.color.transparent))

                emitent_title.text = ""
            }
            // Error: only hides the spinner and leaves whatever bank name and icon were already
            // shown.
            92 -> {
                progress.visibility = View.GONE
            }
        }
    }

    init {
        // Inflation must come before any findViewById call, including the property getters below.
        inflate(context, R.layout.widget_credit_card, this)

        val cardExpiration = findViewById<EditText>(R.id.card_expiration)
        cardExpiration.addTextChangedListener(
            ExpiryDateTextWatcher(
                separator = '/',
                validationCallback = this::validateDate,
                completeAction = cardExpiration::hideKeyboard
            )
        )

        findViewById<AppCompatImageView>(R.id.scan_card_button).setOnClickListener { startCardScanner() }

        bindView(this)
    }

    /**
     * These getters call findViewById on every access instead of caching the views.
     */
    private val progress get() = findViewById<View>(R.id.progress)
    private val emitent_title get() = findViewById<TextView>(R.id.emitent_title)
    private val pay_system_icon get() = findViewById<ImageView>(R.id.pay_system_icon)
    private val card_number get() = findViewById<EditText>(R.id.card_number)
    private val card_expiration get() = findViewById<EditText>(R.id.card_expiration)

    override var viewModel: CreditCardViewModel? = null

    override lateinit var lifecycleOwner: LifecycleOwner
    override var attachedToWindows: Boolean = false
    var cardCodes: CardCodes? = null
        set(value) {
            field = value
            // Codes set before initViewModel are not lost, because the watcher receives the
            // current cardCodes when it is built.
            cardNumberWatcher?.setCardCodes(value)
        }
    private var cardNumberWatcher: CardNumberTextWatcher? = null
    /**
     * Both flags start false, so the listener hears onCardInvalid until both watchers have
     * reported a valid value.
     */
    private var cardNumberValid = false
    private var expirationValid = false
    var fragment: Fragment? = null
    var resultListener: ResultListener? = null

    override lateinit var viewModelProvider: ViewModelLocator

    override fun unobserve() {
        // Requires initViewModel to have run first, otherwise the non-null assertion throws.
        viewModel!!.cardInfo.removeObserver(cardInfoObserver)
    }

    override fun observe2() {
        viewModel!!.cardInfo.observe(lifecycleOwner, cardInfoObserver)
    }

    override fun initViewModel(provider: ViewModelLocator) {
        viewModel = provider.get(CreditCardViewModel::class)
        // The trailing block moves focus to the expiry field, and valid card info is forwarded to
        // the view model's onCardInfoFilled.
        cardNumberWatcher = CardNumberTextWatcher(
            cardCodes,
            this::validateCardNumber,
            viewModel!!::onCardInfoFilled
        ) {
            card_expiration.requestFocus()
        }.also {
            card_number.addTextChangedListener(it)
        }
    }

    override fun isAttachedToWindows() = attachedToWindows

    override fun isInitialized() = AttachableViewModelHost.AttachHelper.hasViewModel(this)

    fun bindView(v: View) = AttachableViewModelHost.AttachHelper.addAttachListener(this, v)

    fun bindViewModel(provider: ViewModelLocator, lifecycleOwner: LifecycleOwner) =
        AttachableViewModelHost.AttachHelper.initialize(this, provider, lifecycleOwner)

    fun getCard(): Card = Card(getNumber(), getExpiry())

    private fun getExpiry(): Expiration {
        val raw = card_expiration.text
        val split = raw.split('/')
        // Expects MM/YY text, for example "07/27", which gives month 7 and year 2027. Both parts
        // must be numeric.
        return Expiration(split[0].toInt(), split[1].toInt() + 2000)
    }

    /**
     * Removes the grouping spaces, so "4111 1111 1111 1111" becomes "4111111111111111".
     */
    private fun getNumber(): String = card_number.text.toString().replace(" ", "")

    private fun startCardScanner() {
        val scanIntent = Intent(context, CardIOActivity::class.java).apply {
            putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true)
            putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
            putExtra("io.card.payment.intentSenderIsPayPal", false)
        }
        // Does nothing when no fragment is set. The result goes to that fragment's
        // onActivityResult under request code 213.
        fragment?.startActivityForResult(scanIntent, 213)
    }

    private fun validateCardNumber(valid: Boolean) {
        cardNumberValid = valid
        notifyResultListener()
    }

    private fun validateDate(valid: Boolean) {
        expirationValid = valid
        notifyResultListener()
    }

    /**
     * Runs after every validity change, so the listener may get repeated onCardInvalid calls while
     * the user is typing.
     */
    private fun notifyResultListener() {
        if (cardNumberValid && expirationValid) {
            resultListener?.onCardValid(getCard())
        } else {
            resultListener?.onCardInvalid()
        }
    }

    fun setCardNumber(redactedCardNumber: String?) {
        card_number.setText(redactedCardNumber)
        // setText also fires the number watcher. The view model is additionally told that the
        // number came from a scan.
        redactedCardNumber?.let { viewModel?.onCardInfoScanned(it) }
    }

    fun setExpiration(expMonth: Int, expYear: Int) {
        // For example, month 3 and year 2027 become "03/27". setText then fires the expiry
        // watcher, which revalidates the date.
        card_expiration.setText("%02d/%02d".format(expMonth, expYear % 100))
    }

    interface ResultListener {
        fun onCardValid(card: Card)
        fun onCardInvalid()
    }
}
