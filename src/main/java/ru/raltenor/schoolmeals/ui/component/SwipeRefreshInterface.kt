/*
 * Shows progress with the SwipeRefreshLayout spinner. observeProgressWithEmptyView also manages an
 * empty-state view. It hides that view as soon as progress starts, then calls onStopProgress when
 * progress ends and 200 ms later passes emptyCheck to setGoneIf, so the check runs only at that
 * moment.
 */
package ru.raltenor.schoolmeals.ui.component

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.raltenor.schoolmeals.extension.setGoneIf
import ru.raltenor.schoolmeals.service.ProgressData
import ru.raltenor.schoolmeals.service.ProgressLiveData

interface SwipeRefreshInterface: ProgressInterface {

    val refreshLayout: SwipeRefreshLayout

    override fun setRefreshing(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    /**
     * Reads the layout's current state each time, so the default empty check used by the recycler
     * variant sees whether a refresh is still running.
     */
    val isRefreshing: Boolean get() = refreshLayout.isRefreshing

    fun observeProgressWithEmptyView(owner: LifecycleOwner, id: Long, emptyView: View, emptyCheck: () ->  Boolean) {
        val goneIfEmpty = {
            emptyView.setGoneIf {
                emptyCheck()
            }
        }
        // All earlier observers of this owner are removed, so a new call replaces any previous
        // progress subscription for it.
        ProgressLiveData.getInstance().removeObservers(owner)
        ProgressLiveData.getInstance().observe(owner, object: Observer<ProgressData> {
            override fun onChanged(progressData: ProgressData?) {
                if (progressData!!.id == id) {
                    when(progressData.kind) {
                        0L -> {
                            // The empty view is hidden right away so it does not show alongside
                            // the spinner.
                            emptyView.visibility = View.GONE
                            onStartProgress()

                        }
                        1L -> {
                            onStopProgress()
                            // The update is posted to the main looper, so it runs on the UI thread
                            // 200 ms after onStopProgress has already cleared the refreshing
                            // state.
                            Handler(Looper.getMainLooper()).postDelayed(goneIfEmpty, 200)
                        }
                    }
                }
            }
        })
    }

}
