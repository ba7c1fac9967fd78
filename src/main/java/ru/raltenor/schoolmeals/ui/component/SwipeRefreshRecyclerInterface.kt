/*
 * Extends the swipe-refresh progress handling to a RecyclerView. The empty view is re-evaluated
 * both when progress events arrive and whenever the adapter reports a full data change.
 */
package ru.raltenor.schoolmeals.ui.component

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import ru.raltenor.schoolmeals.extension.setGoneIf

interface SwipeRefreshRecyclerInterface: SwipeRefreshInterface {

    val recyclerView: RecyclerView

    /**
     * The default check reads recyclerView.adapter each time it runs, so it follows the adapter
     * that is current at that moment.
     */
    fun observeProgressOnRecycler(
        owner: LifecycleOwner, id: Long, emptyView: View, emptyCheck: () -> Boolean = createDefaultEmptyCheck()
    ) {
        val goneIfEmpty = {
            emptyView.setGoneIf {
                emptyCheck()
            }
        }
        observeProgressWithEmptyView(owner, id, emptyView, emptyCheck)
        // The data observer is registered only if an adapter is set at call time, and only
        // onChanged is overridden, so the item-range notifications do not trigger the check.
        recyclerView.adapter?.run {
            registerAdapterDataObserver(object : androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    goneIfEmpty.invoke()
                }
            })
        }
    }

    // The empty view stays hidden without an adapter, while the list has items or while refreshing.
    private fun createDefaultEmptyCheck(): () -> Boolean = {
        val adapter = recyclerView.adapter
        adapter == null || adapter.itemCount != 0 || isRefreshing
    }
}
