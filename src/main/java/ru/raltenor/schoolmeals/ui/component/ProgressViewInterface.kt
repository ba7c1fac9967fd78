/*
 * Shows progress by switching a supplied view between VISIBLE and GONE, so a hidden indicator
 * takes no layout space.
 */
package ru.raltenor.schoolmeals.ui.component

import android.view.View

interface ProgressViewInterface: ProgressInterface {

    fun getView(): View

    override fun setRefreshing(refreshing: Boolean) {
        getView().visibility = if (refreshing) View.VISIBLE else View.GONE
    }

}
