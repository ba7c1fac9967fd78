/*
 * Shows an SMS confirmation panel and reports its outcome to a Listener. Send asks the view model
 * for an SMS, and its result swaps the description for the code input. Confirm submits the typed
 * code, and its result either reports success or clears the input and reports an error. Until
 * initialize supplies a locator and lifecycle owner, the buttons do nothing and nothing is
 * observed.
 */
package ru.raltenor.schoolmeals.ui.widgets.confirmation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.ResourceIds
import ru.raltenor.schoolmeals.domain.models.ConfirmSms
import ru.raltenor.schoolmeals.domain.models.SendDoc
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.ViewModelLocator
import ru.raltenor.schoolmeals.ui.customview.AttachableViewModelHost

class ConfirmationWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), AttachableViewModelHost<ConfirmationViewModel> {

  override lateinit var viewModelProvider: ViewModelLocator
  override lateinit var lifecycleOwner: LifecycleOwner

  var listener: Listener? = null

  init {
    View.inflate(context, R.layout.widget_approve, this)

    // viewModel is null before initialize, so clicks are ignored until then.
    findViewById<AppCompatButton>(ResourceIds.send_confirm).setOnClickListener {
      viewModel?.onSendButtoClicked()
    }

    findViewById<AppCompatButton>(ResourceIds.confirm).setOnClickListener {
      viewModel?.run {
        onConfirmButtonClicked(findViewById<TextInputEditText>(ResourceIds.input_code).text.toString())
      }
    }

    // Registers on itself so that the observers follow this widget's own attach and detach.
    addAttachListener(this)
  }

  /**
   * Setting the number rewrites both description texts and does not touch the view model.
   */
  var phoneNumber: String? = null
    set(value) {
      field = value

      findViewById<TextView>(ResourceIds.description_value).text =
          context.getString(R.string.transaction_info_card_sms_info, field)

      findViewById<TextView>(ResourceIds.confirmation_description).text = context.getString(R.string.transaction_info_input_sms_code_was_sent, field)
    }

  /**
   * Drives the switch from the description to the code entry, and any status outside the three
   * branches changes nothing.
   */
  private val confirmSmsObserver = Observer<Resource<ConfirmSms?>> {
    it?.run {
      when (status) {
        91 -> {
          findViewById<Group>(ResourceIds.description_group).visibility = GONE
          findViewById<ProgressBar>(ResourceIds.confirm_progress).visibility = VISIBLE
        }
        90 -> {
          findViewById<ProgressBar>(ResourceIds.confirm_progress).visibility = GONE


          findViewById<Group>(ResourceIds.confirm_group).visibility = VISIBLE

          findViewById<TextInputEditText>(ResourceIds.input_code).requestFocus()

          listener?.onCodeInputShown()
        }
        92 -> {
          findViewById<ProgressBar>(ResourceIds.confirm_progress).visibility = GONE
          findViewById<Group>(ResourceIds.description_group).visibility = VISIBLE
          // The error counts as repeatable when errorType maps to any known kind, including
          // SUCCESS, so only unknown or null codes give false.
          listener?.onErrorOccurred(message, ConfirmationErrorType.fromCode(errorType) != ConfirmationErrorType.UNKNOWN)
        }
      }
    }
  }

  private val sendDocObserver = Observer<Resource<SendDoc?>> {
    it?.run {
      when (status) {
        91 -> {
          findViewById<ProgressBar>(ResourceIds.confirm_progress).visibility = VISIBLE
          // INVISIBLE rather than GONE keeps the group's space, so the layout does not shift while
          // the progress bar shows.
          findViewById<Group>(ResourceIds.confirm_group).visibility = INVISIBLE
        }
        90 -> {
          listener?.onSendDocSucceeded()
        }
        92 -> {
          findViewById<ProgressBar>(ResourceIds.confirm_progress).visibility = GONE
          findViewById<Group>(ResourceIds.confirm_group).visibility = VISIBLE

          val errorType = ConfirmationErrorType.fromCode(this.errorType)
          // The typed code is cleared on every failure, so the user starts a fresh entry.
          findViewById<TextInputEditText>(ResourceIds.input_code).setText("")
          // Here only CANT_REPEAT_INPUT forbids retrying and unknown codes still allow it, the
          // reverse of the SMS observer's rule.
          listener?.onErrorOccurred(message, errorType != ConfirmationErrorType.CANT_REPEAT_INPUT)
        }
      }
    }
  }

  /**
   * Assumes a view model exists, because the attach helper checks isInitialized before calling
   * this.
   */
  override fun unobserve() {
    viewModel!!.confirmSmsResult.removeObserver(confirmSmsObserver)
    viewModel!!.sendDocResult.removeObserver(sendDocObserver)
  }

  override var viewModel: ConfirmationViewModel? = null

  override var attachedToWindows = false

  override fun observe2() {
    viewModel!!.confirmSmsResult.observe(lifecycleOwner, confirmSmsObserver)
    viewModel!!.sendDocResult.observe(lifecycleOwner, sendDocObserver)
  }

  override fun isAttachedToWindows() = attachedToWindows

  override fun initViewModel(provider: ViewModelLocator) {
    viewModel = provider.get(ConfirmationViewModel::class)
  }

  override fun isInitialized() = AttachableViewModelHost.AttachHelper.hasViewModel(this)

  fun addAttachListener(v: View) = AttachableViewModelHost.AttachHelper.addAttachListener(this, v)

  fun initialize(provider: ViewModelLocator, lifecycleOwner: LifecycleOwner) =
      AttachableViewModelHost.AttachHelper.initialize(this, provider, lifecycleOwner)

  interface Listener {

    fun onCodeInputShown()

    fun onSendDocSucceeded()

    // canRepeatInput tells the host whether the user may try again, and message comes straight
    // from the failed Resource.
    fun onErrorOccurred(message: String?, canRepeatInput: Boolean)
  }
}
