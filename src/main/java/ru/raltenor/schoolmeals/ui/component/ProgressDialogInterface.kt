package ru.raltenor.schoolmeals.ui.component

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import ru.raltenor.schoolmeals.service.ProgressData
import ru.raltenor.schoolmeals.service.ProgressLiveData
import ru.raltenor.schoolmeals.ui.component.dialog.ProgressDialog

interface ProgressDialogInterface: ProgressInterface {

    fun getProgressDialog(): ProgressDialog

    fun observeProgressWithMessage(owner: LifecycleOwner, id: Long, progressMessage: String) {
        ProgressLiveData.getInstance().observe(owner, object : Observer<ProgressData> {
            override fun onChanged(progressData: ProgressData?) {
                if (progressData!!.id == id) {
                    when(progressData.kind) {
                        0L -> startProgressWithMessage(progressMessage)
                        1L -> onStopProgress()
                    }
                }
            }
        })
    }

    fun startProgressWithMessage(message: String) {
        getProgressDialog().setMessage(message)
        onStartProgress()
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing && !getProgressDialog().isShowing) {
            getProgressDialog().show()
        } else if (!refreshing && getProgressDialog().isShowing) {
            getProgressDialog().dismiss()
        }
    }

}
