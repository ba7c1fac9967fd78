/*
 * Shows the details of a prepared card-to-card transfer and drives its confirmation. In onCreate
 * it takes prepared documents from the activity-scoped UserViewModel and forwards them into its
 * own TransactionInfoViewModel, whose two LiveData streams it observes. The document observer
 * fills the sender, receiver and amount views, then shows either the SMS confirmation widget or
 * the pay-system button, depending on the auth method. Clicking the pay-system button asks the
 * view model for an auth result, and its status drives the progress bar, a redirect through
 * Navigator, or an error. Confirmation errors open an AlertDialog whose reference is kept in
 * dialog.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.transactioninfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.ResourceIds
import ru.raltenor.schoolmeals.domain.models.AuthMethod
import ru.raltenor.schoolmeals.domain.models.PaySystemAuth
import ru.raltenor.schoolmeals.domain.models.PrepareDoc
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.ui.card2card.activity.Navigator
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.BaseCard2CardFragment
import ru.raltenor.schoolmeals.ui.widgets.confirmation.ConfirmationWidget
import ru.raltenor.schoolmeals.util2.CardIconProvider
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class TransactionInfoFragment : BaseCard2CardFragment() {

	companion object {

		fun create(): TransactionInfoFragment {
			return TransactionInfoFragment()
		}
	}

	private lateinit var viewModel: TransactionInfoViewModel
	private var dialog: AlertDialog? = null

	/**
	 * A null document is ignored. Money values are formatted with transaction_info_rubles, and a
	 * missing fee is shown as 0.0.
	 */
	private val prepareDocObserver: Observer<PrepareDoc?> = object : Observer<PrepareDoc?> {
		override fun onChanged(doc: PrepareDoc?) {
			if (doc != null) {
				requireView().findViewById<ImageView>(ResourceIds.outcome_label)
					.setImageDrawable(
						doc.doc?.debCardInfo?.let {
							CardIconProvider.getCardIcon(
								it,
								requireContext()
							)
						}
					)
				requireView().findViewById<TextView>(ResourceIds.outcome_card_number).setText(
					doc.doc?.cardDeb
				)
				requireView().findViewById<TextView>(ResourceIds.outcome_bank).setText(
					doc.doc?.debCardInfo?.bankName
				)
				requireView().findViewById<TextView>(ResourceIds.outcome_sum_value).setText(
					getString(
						R.string.transaction_info_rubles,
						doc.doc?.amount
					)
				)
				requireView().findViewById<TextView>(ResourceIds.outcome_fee_value).setText(
					getString(
						R.string.transaction_info_rubles,
						doc.doc?.comm ?: 0.0
					)
				)
				requireView().findViewById<TextView>(ResourceIds.outcome_total_value).setText(
					getString(
						R.string.transaction_info_rubles,
						doc.doc?.totalDebAccAmount
					)
				)
				requireView().findViewById<ImageView>(ResourceIds.income_label).setImageDrawable(
					CardIconProvider.getCardIcon(doc.doc?.credCardInfo!!, requireContext())
				)
				requireView().findViewById<TextView>(ResourceIds.income_card_number).setText(
					doc.doc?.cardCred
				)
				requireView().findViewById<TextView>(ResourceIds.income_bank).setText(
					doc.doc?.credCardInfo!!.bankName
				)
				requireView().findViewById<TextView>(ResourceIds.income_available_value).setText(
					getString(
						R.string.transaction_info_rubles,
						doc.doc?.payInfo?.credInfo?.otbAfter
					)
				)
				// Only the SMS method shows the confirmation widget, which receives the listener,
				// the phone number from smsInit, and this view model and fragment. Any other
				// method shows the pay-system button instead.
				if (doc.authMethod == AuthMethod.SMS) {
					val confirmation =
						requireView().findViewById<ConfirmationWidget>(ResourceIds.confirmation_block)
					confirmation.listener = confirmationListener
					confirmation.phoneNumber = doc.smsInit?.phone
					confirmation.initialize(viewModel, this@TransactionInfoFragment)
					confirmation.setVisibility(View.VISIBLE)
				} else {
					val paySystem = requireView().findViewById<AppCompatButton>(ResourceIds.pay_system)
					paySystem.setVisibility(View.VISIBLE)
				}
			}
		}
	}

	private val paySystemAuthObserver: Observer<Resource<PaySystemAuth>?> =
		object : Observer<Resource<PaySystemAuth>?> {
			override fun onChanged(resource: Resource<PaySystemAuth>?) {
				// A null resource, or a status not listed here, falls through the when without
				// changing any view.
				when (resource?.status) {
					// request in progress
					91 -> {
						requireView().findViewById<ProgressBar>(ResourceIds.pay_system_progress)
								.setVisibility(View.VISIBLE)
						requireView().findViewById<AppCompatButton>(ResourceIds.pay_system)
								.setVisibility(View.GONE)
					}
					// redirect to the payment system
					90 -> {
						// The data and its redirect URL are taken as present here, and the URL
						// goes straight to Navigator.openRedirect.
						val redirectURL: String = resource!!.data!!.redirectURL!!
						Navigator.openRedirect(redirectURL)
					}
					// request failed
					92 -> {
						requireView().findViewById<ProgressBar>(ResourceIds.pay_system_progress)
								.setVisibility(View.GONE)
						requireView().findViewById<AppCompatButton>(ResourceIds.pay_system)
							.setVisibility(View.VISIBLE)
						showError(resource!!.message)
					}
				}
			}
		}

	/**
	 * Errors are passed to showErrorDialog together with their recoverable flag, and a sent
	 * document ends the flow through Navigator.onSuccess. The code-input event is ignored.
	 */
	private val confirmationListener: ConfirmationWidget.Listener = object : ConfirmationWidget.Listener {
		override fun onCodeInputShown() {}

		override fun onErrorOccurred(message: String?, recoverable: Boolean) {
			showErrorDialog(message, recoverable)
		}

		override fun onSendDocSucceeded() {
			Navigator.onSuccess()
		}
	}

	private fun observeViewModel() {
		// Both observers use the fragment as their owner. LiveData delivers only while the
		// fragment is started, which happens after its view exists, so requireView inside the
		// observers finds a view.
		viewModel.prepareDocResult.observe(this, prepareDocObserver)
		viewModel.paySystemAuthResult.observe(this, paySystemAuthObserver)
	}

	private fun showErrorDialog(message: String?, recoverable: Boolean) {
		// A null message, a blank message and the literal text "null" all fall back to the
		// unknown_exception string.
		val text = if (message.isNullOrBlank() || message == "null")
			getString(R.string.unknown_exception)
		else
			message

		// The new dialog replaces any reference already held in dialog. Pressing OK dismisses the
		// dialog, clears the field and, for a non-recoverable error, navigates back.
		dialog = AlertDialog.Builder(requireActivity()).apply {
			setMessage(text)
			setPositiveButton(R.string.card2card_ok) { _, _ ->
				dialog?.dismiss()
				dialog = null

				if (!recoverable) {
					Navigator.goBack()
				}
			}
			setOnDismissListener {
				dialog = null
			}
			// Cancelling, for example with the back key, finishes the whole activity rather than
			// only closing the dialog.
			setOnCancelListener {
				requireActivity().finish()
			}
		}.create().also {
			it.show()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The local view model is scoped to this fragment, while UserViewModel comes from the
		// activity so its prepared documents are shared. Each emitted document is re-posted into
		// the local model. If no activity is attached, nothing is forwarded.
		viewModel = ViewModelProviders.of(this).get(TransactionInfoViewModel::class.java)
		activity?.let {
			ViewModelProviders.of(it).get(UserViewModel::class.java).prepareDocs.observe(this, Observer {
				viewModel.postPrepareDoc(it)
			})
		}
		observeViewModel()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_transaction_info, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The click only asks the view model; the progress bar and button states then follow the
		// statuses posted to paySystemAuthResult.
		view.findViewById<AppCompatButton>(ResourceIds.pay_system).setOnClickListener {
			viewModel.onPaySystemClicked()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
