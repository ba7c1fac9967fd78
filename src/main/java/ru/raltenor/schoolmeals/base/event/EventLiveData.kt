/*
 * Wraps a MutableLiveData so callers can only post values and subscribe through an EventObserver,
 * which handles each value once.
 */
package ru.raltenor.schoolmeals.base.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

class EventLiveData<T : BooleanState> {
    private val liveData: MutableLiveData<T> = MutableLiveData()

    fun observe(owner: LifecycleOwner, observer: EventObserver<in T>) {
        liveData.observe(owner, observer)
    }

    /**
     * postValue may be called from any thread; delivery happens on the main thread, and several
     * posts before delivery can collapse into the last one.
     */
    fun post(value: T) {
        liveData.postValue(value)
    }
}
