/*
 * Process-wide error channel: a single LiveData of UIException whose observers are keyed by error
 * code. Screens subscribe through the companion, which adds the wrapped observer on start and
 * removes it on stop, so the code map only lists started screens. Each set or post also writes a
 * Crashlytics line.
 */
package ru.raltenor.schoolmeals.service

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.MutableLiveData

class LiveError private constructor() : MutableLiveData<UIException>() {
    /**
     * Holds the observers currently registered for each error code. hasObservers reads this map to
     * decide whether the catch-all observer may handle an error.
     */
    private val observersByCode = HashMap<Int, ArrayList<Observer<UIException>>>()

    override fun setValue(e: UIException?) {
        super.setValue(e)
        if (e != null) {
            CrashLogger.logMessages(e)
        }
    }

    override fun postValue(e: UIException?) {
        super.postValue(e)
        if (e != null) {
            CrashLogger.logMessages(e)
        }
    }

    fun hasObservers(code: Int) = with(observersByCode[code]) {
        this != null && size > 0
    }

    fun observeError(owner: LifecycleOwner, code: Int, observer: Observer<UIException>) {
        if (!observersByCode.containsKey(code)) {
            observersByCode[code] = arrayListOf(observer)
        } else {
            observersByCode[code]!!.add(observer)
        }
        super.observe(owner, observer)
    }

    fun removeErrorObserver(code: Int, observer: Observer<UIException>) {
        observersByCode[code]?.remove(observer)
        super.removeObserver(observer)
    }

    companion object {
        private val instance = LiveError()
        fun observeError(
            lifecycleOwner: LifecycleOwner,
            observer: Observer<UIException>,
            code: Int = UIException.noErrorCode
        ) {
            val errorObserver = instance.ErrorObserver(code, observer)
            lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                fun onStart() {
                    instance.observeError(lifecycleOwner, code, errorObserver)
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                fun onStop() {
                    instance.removeErrorObserver(code, errorObserver)
                }
            })
        }

        fun postError(e: UIException?) {
            instance.postValue(e)
        }

    }

    /**
     * Passes an error to the wrapped observer only when it matches. Code 701 goes to an observer
     * keyed 701, while an observer keyed 0 takes any code that has no started observer of its own.
     * Handling an error clears the value, so the same error is not delivered again when a screen
     * restarts.
     */
    inner class ErrorObserver(
        private val key: Int,
        private val wrappedObserver: Observer<UIException>
    ) : Observer<UIException> {
        override fun onChanged(e: UIException?) {
            if (e != null) {
                e.errorCode?.let {
                    if (it == key || (key == UIException.noErrorCode && !hasObservers(e.errorCode))) {
                        wrappedObserver.onChanged(e)
                        instance.value = null
                    }
                }

            }
        }
    }
}
