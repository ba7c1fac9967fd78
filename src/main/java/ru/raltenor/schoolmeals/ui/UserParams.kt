/*
 * Carries which list screen and which child the user screen should show. The pendingSelection
 * LiveData in the companion is one channel for the whole process; UserFragment observes it,
 * applies a request and then posts null. Equality and hashing depend only on selectedFragment and
 * child.
 */
package ru.raltenor.schoolmeals.ui

import androidx.lifecycle.MutableLiveData
import ru.raltenor.schoolmeals.service.model.Child
import ru.raltenor.schoolmeals.util.BaseParams

class UserParams(
    @JvmField var selectedFragment: SelectedFragment = SelectedFragment.Empty,
    @JvmField var child: Child? = null
) : BaseParams() {
    companion object {
        /**
         * One instance for all UserParams, held in the companion rather than per object.
         */
        val pendingSelection = MutableLiveData<UserParams>()
    }

    /**
     * Two params are equal when both selectedFragment and child are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserParams) return false

        if (selectedFragment != other.selectedFragment) return false
        if (child != other.child) return false

        return true
    }

    override fun hashCode(): Int {
        var result = selectedFragment.hashCode()
        // A null child contributes 0, and the 31 multiplier combines it with selectedFragment's
        // hash.
        result = 31 * result + (child?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserParams(selectedFragment=$selectedFragment, child=$child)"
    }
}
