/*
 * Lets the user change their password. onCreate takes the settings view model from the host
 * activity and sets up progress and timeout-error observers. onCreateView binds the three input
 * fields and the Done button, and validateForm decides whether a tap may proceed. A valid tap
 * sends the trimmed old and new passwords through settingsViewModel.changePassword and observes
 * the returned LiveData, answering each delivered value with a dialog that closes the activity.
 * settingsViewModel is assigned only in onCreate, so the click handler relies on onCreate having
 * run while an activity was attached.
 */
package ru.raltenor.schoolmeals.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.service.LiveError
import ru.raltenor.schoolmeals.service.UIException
import ru.raltenor.schoolmeals.service.model.BaseResponse
import ru.raltenor.schoolmeals.ui.component.ProgressDialogInterface
import ru.raltenor.schoolmeals.ui.component.dialog.DialogUtils
import ru.raltenor.schoolmeals.ui.component.dialog.ProgressDialog
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.SettingsViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class ChangePasswordFragment : Fragment(), ProgressDialogInterface {
    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var tvOldPass: TextView
    private lateinit var tvOldPassLayout: TextInputLayout
    private lateinit var tvPassword: TextView
    private lateinit var tvPasswordLayout: TextInputLayout
    private lateinit var tvPasswordAgain: TextView
    private lateinit var tvPasswordAgainLayout: TextInputLayout
    override lateinit var progressDialog: ProgressDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent and not attached, because the fragment manager adds the
        // returned view to the container itself.
        val rootView: View = inflater.inflate(R.layout.fragment_change_pass, null, false)
        tvOldPass = rootView.findViewById(R.id.oldPass)
        tvOldPassLayout = rootView.findViewById(R.id.oldPassLayout)
        tvPassword = rootView.findViewById(R.id.newPass)
        tvPasswordLayout = rootView.findViewById(R.id.newPassLayout)
        tvPasswordAgain = rootView.findViewById(R.id.newPassAgain)
        tvPasswordAgainLayout = rootView.findViewById(R.id.newPassAgainLayout)
        // The form is checked before any request is built, so an invalid form shows field errors
        // and sends nothing.
        rootView.findViewById<View>(R.id.btDone).setOnClickListener(View.OnClickListener {
            if (validateForm() && getActivity() != null) {
                val data = settingsViewModel
                    .changePassword(
                        tvOldPass.text.trim().toString(),
                        tvPassword.text.trim().toString()
                    )
                // The observer is bound to the fragment's lifecycle and does not read
                // baseResponse, so every value the LiveData delivers leads to the success dialog.
                data.observe(this, Observer<BaseResponse?> { baseResponse ->
                    val dialog: AlertDialog.Builder = AlertDialog.Builder(activity!!)
                    dialog.setMessage(R.string.parol_uspeshno_izmenen)
                    // Confirming and cancelling (back press or touch outside) both finish the host
                    // activity, so the screen closes whichever way the dialog is dismissed.
                    dialog.setPositiveButton(R.string.ok,
                        DialogInterface.OnClickListener { dialog, id -> activity!!.finish() })
                    dialog.setOnCancelListener(DialogInterface.OnCancelListener {
                        activity!!.finish()
                    })
                    dialog.create().show()
                })
            }
        })
        return rootView
    }

    /**
     * Every check runs rather than stopping at the first failure, so each field's error is either
     * set or cleared on every tap. Fields are judged after trimming, so whitespace-only input
     * counts as empty.
     */
    private fun validateForm(): Boolean {
        var valid = true
        if (tvOldPass.text.trim().isEmpty()) {
            tvOldPassLayout.setError(getString(R.string.neobhodimo_vvesti_tek_parol))
            valid = false
        } else {
            tvOldPassLayout.setError(null)
        }
        if (tvPassword.text.trim().isEmpty()) {
            tvPasswordLayout.setError(getString(R.string.neobhodimo_vvesti_novii_parol))
            valid = false
        } else {
            tvPasswordLayout.setError(null)
        }
        if (tvPasswordAgain.text.trim().isEmpty()) {
            tvPasswordAgainLayout.setError(getString(R.string.neobhodimo_vvesti_novii_parol_eshe))
            valid = false
        } else {
            tvPasswordAgainLayout.setError(null)
        }
        // The mismatch check runs only when all three fields are filled, so it never replaces an
        // empty-field message. Example: new "abc" and repeat " abc " trim to equal values and
        // pass, while "abc" against "abd" puts the mismatch error on both new-password fields.
        if (valid && !TextUtils.equals(tvPassword.text.trim(), tvPasswordAgain.text.trim())) {
            tvPasswordAgainLayout.setError(getString(R.string.paroli_ne_sovpadayut))
            tvPasswordLayout.setError(getString(R.string.paroli_ne_sovpadayut))
            valid = false
        }
        return valid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getActivity() != null) {
            // Both view models come from the activity's scope rather than the fragment's, so they
            // outlive this fragment and are shared with anything else in the same activity.
            val userViewModel = ViewModelProviders.of(activity!!).get(
                UserViewModel::class.java
            )
            settingsViewModel = ViewModelProviders.of(activity!!).get(
                SettingsViewModel::class.java
            )
            progressDialog = DialogUtils.createProgressDialog(activity)
            observeProgressWithMessage(this, 106, getString(R.string.pozhaluista_podozhdite))
            // Timeout errors are shown under both new-password fields, through two separate
            // observers registered on the same error code.
            LiveError.observeError(
                this,
                Observer<UIException> { uiException: UIException ->
                    tvPasswordLayout.setError(
                        uiException!!.getDisplayMessage(
                            activity!!
                        )
                    )
                },
                UIException.TIMEOUT_ERROR_CODE
            )
            LiveError.observeError(
                this,
                Observer<UIException> { uiException: UIException ->
                    tvPasswordAgainLayout.setError(
                        uiException!!.getDisplayMessage(
                            activity!!
                        )
                    )
                },
                UIException.TIMEOUT_ERROR_CODE
            )
        }
    }

    /**
     * Casts the activity to AppCompatActivity, so the fragment must be hosted by one. The title is
     * set only when that activity has an action bar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity).supportActionBar?.title =
            getString(R.string.izmenenie_parolya)
    }

    companion object {
        @JvmStatic
        fun newInstance(params: BaseParams): ChangePasswordFragment {
            return ChangePasswordFragment()
        }
    }
}
