/*
 * Sends progress show and hide events through one shared LiveData so that a later post does not
 * replace one not yet delivered. postValue clears the ready flag. When the posted value arrives,
 * LiveData calls setValue, which sets ready again and dispatches the next queued event. Events
 * that come in while not ready wait in pending in arrival order.
 */
package ru.raltenor.schoolmeals.service

import androidx.lifecycle.LiveData
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * Синглтон LiveData событий показа и скрытия прогресса; пока предыдущее значение
 * не доставлено, новые события ждут в очереди
 */
class ProgressLiveData private constructor() : LiveData<ProgressData>() {
    private val pending: Queue<ProgressData> = LinkedBlockingQueue()
    private var ready = true

    init {
        // Starts with a hide event (id 0), so ready stays false until that first value reaches
        // setValue.
        postValue(ProgressData(1L, 0L))
    }
    private fun dispatch(data: ProgressData) {
        if (ready) {
            postValue(data)
        } else {
            pending.offer(data) 
        }
    }
    fun showProgress(id: Long, payload: Any? = null) = dispatch(ProgressData(0L, id, payload))
    fun hideProgress(id: Long, payload: Any? = null) = dispatch(ProgressData(1L, id, payload))

    override fun postValue(value: ProgressData?) {
        ready = false
        super.postValue(value)
    }

    override fun setValue(value: ProgressData?) {
        super.setValue(value)
        ready = true
        if (!pending.isEmpty()) {
            dispatch(pending.poll())
        }
    }
    
    companion object {
        private val instance = ProgressLiveData()
        fun getInstance() = instance
    }

}
