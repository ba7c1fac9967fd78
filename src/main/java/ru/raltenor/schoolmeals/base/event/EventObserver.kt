/*
 * Runs a handler for a LiveData value only while that value's enabled flag is false.
 */
package ru.raltenor.schoolmeals.base.event

import androidx.lifecycle.Observer

class EventObserver<T : BooleanState>(private val handler: (T) -> Unit) :
    Observer<T> {

    override fun onChanged(oneExecution: T) {
        // Each event is handled only once
        if (!oneExecution.enabled) {
            oneExecution.setEnabled(true)
            handler.invoke(oneExecution)
        }
    }
}
