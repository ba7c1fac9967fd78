/*
 * Hides the soft keyboard for the window this view belongs to, passing no flags.
 */
package ru.raltenor.schoolmeals.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}
