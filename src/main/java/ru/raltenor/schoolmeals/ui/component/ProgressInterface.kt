/*
 * Base contract for progress indicators: an implementer supplies only setRefreshing, and the start
 * and stop helpers delegate to it. observeProgress listens to the ProgressLiveData singleton and
 * turns start and stop events for one id into those calls.
 */
package ru.raltenor.schoolmeals.ui.component

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import ru.raltenor.schoolmeals.service.ProgressData
import ru.raltenor.schoolmeals.service.ProgressLiveData

interface ProgressInterface {

    fun onStartProgress() = setRefreshing(true)

    fun onStopProgress() = setRefreshing(false)

    fun setRefreshing(refreshing: Boolean)

    fun observeProgress(owner: LifecycleOwner, id: Long) {
        // Removing every observer of this owner first leaves one listener per owner, so a second
        // call with another id replaces the first. It also drops any other observers this owner
        // had on ProgressLiveData.
        ProgressLiveData.getInstance().removeObservers(owner)
        ProgressLiveData.getInstance().observe(owner, object: Observer<ProgressData> {
            override fun onChanged(progressData: ProgressData?) {
                // Events for other ids are ignored, so several operations can share the same live
                // data.
                if (progressData!!.id == id) {
                    // 0 marks the start of the progress, 1 its end
                    when(progressData.kind) {
                        0L -> onStartProgress()
                        1L -> onStopProgress()
                    }
                }
            }
        })
    }

    fun startRefreshing() {
        setRefreshing(true)
    }

    fun stopRefreshing() {
        setRefreshing(false)
    }

}
