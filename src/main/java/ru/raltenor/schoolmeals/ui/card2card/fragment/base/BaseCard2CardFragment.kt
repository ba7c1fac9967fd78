/*
 * Base for card-transfer screens. showError shows a one-button alert and uses the generic
 * unknown_exception text when the message is null, empty or only whitespace.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.base

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import ru.raltenor.schoolmeals.R

open class BaseCard2CardFragment : Fragment() {

    fun showError(message: String?) {
        AlertDialog.Builder(requireContext())
            .setMessage(if (message.isNullOrBlank()) getString(R.string.unknown_exception) else message)
            .setPositiveButton(R.string.card2card_ok, null)
            .show()
    }
}
