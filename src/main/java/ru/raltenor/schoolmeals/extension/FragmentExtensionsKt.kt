/*
 * Helpers that swap fragments in a container and hide the soft keyboard. Both replace helpers
 * choose a fragment manager and a back-stack mode, then call replaceFragment, which may pop the
 * top entry, skips a fragment whose class already fills the container, and commits at once.
 */
package ru.raltenor.schoolmeals.extension

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun Fragment.replaceChildWithoutBackStack(
    containerId: Int,
    fragment: Fragment
) {
    // Uses the child manager with withoutBackStack set, so nothing is popped or pushed.
    replaceFragment(
        childFragmentManager,
        containerId,
        fragment,
        fragment.javaClass.simpleName,
        false,
        true
    )
}

fun Fragment.replaceMeWithBackStack(
    fragment: Fragment
) {
    // This is the manager that holds this fragment. Its id is the container, so the new fragment
    // takes its place. A detached fragment does nothing.
    val fm = parentFragment?.childFragmentManager ?: activity?.supportFragmentManager
    if (fm != null) {
        replaceFragment(
            fm,
            id,
            fragment,
            fragment.javaClass.simpleName,
            true
        )
    }
}

fun Fragment.replaceFragment(
    fm: FragmentManager,
    containerId: Int,
    fragment: Fragment,
    titleName: String,
    addToBackStack: Boolean,
    withoutBackStack: Boolean = false
) {
    var backStackAdded = false
    // For example, with both flags false and two entries, the top entry is popped and the new
    // transaction is pushed, so the depth stays at two.
    if (!addToBackStack && fm.getBackStackEntryCount() > 0 && !withoutBackStack) {
        fm.popBackStack()
        backStackAdded = true
    }
    val f = fm.findFragmentById(containerId)
    if (f != null && f::class == fragment::class) {
        return
    }
    val fragmentTransaction = fm.beginTransaction()
    if (!withoutBackStack && (backStackAdded || addToBackStack)) {
        fragmentTransaction.addToBackStack(titleName)
    }
    fragmentTransaction.replace(containerId, fragment, fragment.javaClass.simpleName)
    fragmentTransaction.commit()
    fm.executePendingTransactions()
}

fun Fragment.hideSoftKeyboard() {
    val view = activity?.currentFocus
    view?.run {
        if (this is EditText) {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
