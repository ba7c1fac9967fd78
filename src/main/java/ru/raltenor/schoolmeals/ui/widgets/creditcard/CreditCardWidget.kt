package ru.raltenor.schoolmeals.ui.widgets.creditcard

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import io.card.payment.CardIOActivity
import kotlinx.android.synthetic.main.widget_credit_card.view.*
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
            90 -> {
                progress.visibility = View.GONE

                emitent_title.text = resource.data?.bankName
                pay_system_icon
                    .setImageDrawable(resource.data?.run { CardIconProvider.getCardIcon(this, context) })
            }
            91 -> {
                progress.visibility = View.VISIBLE

                pay_system_icon.setImageDrawable(ContextCompat.getDrawable(context, R.color.transparent))

                emitent_title.text = ""
            }
            92 -> {
                progress.visibility = View.GONE
            }
        }
    }

    init {
        inflate(context, R.layout.widget_credit_card, this)

        val cardExpiration = findViewById<EditText>(R.id.card_expiration)
        cardExpiration.addTextChangedListener(
            ExpiryDateTextWatcher(
                separator = '/',
                onChange = this::validateDate,
                onOnePartEntered = cardExpiration::hideKeyboard
            )
        )

        findViewById<AppCompatImageView>(R.id.scan_card_button).setOnClickListener { startCardScanner() }

        bindView(this)
    }

    override var viewModel: CreditCardViewModel? = null

    override lateinit var lifecycleOwner: LifecycleOwner
    override var isAttachedToWindows: Boolean = false
    var cardCodes: CardCodes? = null
        set(value) {
            field = value
            cardNumberWatcher?.cardCodes = value
        }
    private var cardNumberWatcher: CardNumberTextWatcher? = null
    private var cardNumberValid = false
    private var expirationValid = false
    var fragment: Fragment? = null
    var resultListener: ResultListener? = null

    override lateinit var viewModelProvider: ViewModelLocator

    override fun unsubscribe() {
        viewModel!!.cardInfo.removeObserver(cardInfoObserver)
    }

    override fun subscribe() {
        viewModel!!.cardInfo.observe(lifecycleOwner, cardInfoObserver)
    }

    override fun initViewModel(provider: ViewModelLocator) {
        viewModel = provider.getViewModel(CreditCardViewModel::class)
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

    fun getCard(): Card = Card(getNumber(), getExpiry())

    private fun getExpiry(): Expiration {
        val raw = card_expiration.text
        val split = raw.split('/')
        return Expiration(split[0].toInt(), split[1].toInt() + 2000)
    }

    private fun getNumber(): String = card_number.text.toString().replace(" ", "")

    private fun startCardScanner() {
        val scanIntent = Intent(context, CardIOActivity::class.java).apply {
            putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true)
            putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
            putExtra("io.card.payment.intentSenderIsPayPal", false)
        }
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

    private fun notifyResultListener() {
        if (cardNumberValid && expirationValid) {
            resultListener?.onCardValid(getCard())
        } else {
            resultListener?.onCardInvalid()
        }
    }

    fun setCardNumber(redactedCardNumber: String?) {
        card_number.setText(redactedCardNumber)
        redactedCardNumber?.let { viewModel?.onCardNumberChanged(it) }
    }

    fun setExpiration(expMonth: Int, expYear: Int) {
        card_expiration.setText("$expMonth/$expYear")
    }

    interface ResultListener {
        fun onCardValid(card: Card)
        fun onCardInvalid()
    }
}
