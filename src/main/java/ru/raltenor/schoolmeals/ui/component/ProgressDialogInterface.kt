/*
 * Shows progress in a ProgressDialog. Events from the shared ProgressLiveData that carry a given
 * id set the dialog message and show the dialog, or dismiss it.
 */
package ru.raltenor.schoolmeals.ui.component

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import ru.raltenor.schoolmeals.service.ProgressData
import ru.raltenor.schoolmeals.service.ProgressLiveData
import ru.raltenor.schoolmeals.ui.component.dialog.ProgressDialog

interface ProgressDialogInterface: ProgressInterface {

    val progressDialog: ProgressDialog

    /**
     * Unlike observeProgress, this does not remove the owner's existing observers, so each call
     * adds another observer that filters on its own id.
     */
    fun observeProgressWithMessage(owner: LifecycleOwner, id: Long, progressMessage: String) {
        ProgressLiveData.getInstance().observe(owner, object : Observer<ProgressData> {
            override fun onChanged(progressData: ProgressData?) {
                // Kind 0 starts the progress and kind 1 stops it; other kinds are ignored. A null
                // value throws through the !! operator.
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
        // The message is set before showing so the dialog appears with the new text.
        progressDialog.setMessage(message)
        onStartProgress()
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Checking isShowing means show and dismiss run only on a real change, so a repeated start
        // event does not show the dialog again.
        if (refreshing && !progressDialog.isShowing) {
            progressDialog.show()
        } else if (!refreshing && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

}
