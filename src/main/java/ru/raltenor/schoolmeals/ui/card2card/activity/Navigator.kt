/*
 * Switches the screens of Card2CardActivity through the activity that registered itself; every
 * call does nothing while none is registered. Forward steps replace android.R.id.content and go on
 * the back stack, so back returns to the previous step. onSuccess and finish both end in
 * showStatus.
 */
package ru.raltenor.schoolmeals.ui.card2card.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.raltenor.schoolmeals.ui.card2card.fragment.cardpaysystem.CardPaySystemFragment
import ru.raltenor.schoolmeals.ui.card2card.fragment.transactioninfo.TransactionInfoFragment
import ru.raltenor.schoolmeals.ui.transactionstatus.TransactionStatusFragment

/**
 * Переходы между экранами [Card2CardActivity]
 */
class Navigator {
    companion object {
        internal var activity: Card2CardActivity? = null

        fun openPrepareDoc() = show(TransactionInfoFragment.create(), true)

        fun openRedirect(url: String) = show(CardPaySystemFragment.newInstance(url), true)

        fun onSuccess() = showStatus()

        /** Платёжная страница закрыта: остаётся узнать статус перевода */
        fun finish() = showStatus()

        fun goBack() {
            activity?.onBackPressed()
        }

        private fun showStatus() {
            // The pop and the replace below are queued in order, so the status screen lands on an
            // empty back stack and back from it leaves the activity.
            activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            show(TransactionStatusFragment(), false)
        }

        internal fun show(fragment: Fragment, addToBackStack: Boolean) {
            activity?.supportFragmentManager?.beginTransaction()?.apply {
                replace(android.R.id.content, fragment)
                if (addToBackStack) addToBackStack(null)
                commit()
            }
        }
    }
}
