/*
 * Shows a form for entering a new login and a password, checks it locally and submits it through
 * SettingsViewModel, then closes the host activity after a success dialog. onCreate takes both
 * view models from the host activity and creates the progress dialog before any view exists.
 * onCreateView binds the fields and the submit handler, and onViewCreated prefills the login field
 * from the current user. Errors that LiveError reports with two specific codes are shown under the
 * login and password fields.
 */
package ru.raltenor.schoolmeals.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputLayout

import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.setTextOrGone
import ru.raltenor.schoolmeals.service.LiveError
import ru.raltenor.schoolmeals.service.UIException
import ru.raltenor.schoolmeals.service.model.BaseResponse
import ru.raltenor.schoolmeals.service.model.User
import ru.raltenor.schoolmeals.ui.component.ProgressDialogInterface
import ru.raltenor.schoolmeals.ui.component.dialog.DialogUtils
import ru.raltenor.schoolmeals.ui.component.dialog.ProgressDialog
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.SettingsViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class ChangeLoginFragment : Fragment(), ProgressDialogInterface {
    private lateinit var userViewModel: UserViewModel
    private lateinit var settingsViewModel: SettingsViewModel

    /**
     * Created in onCreate from the host activity, and then passed to observeProgressWithMessage.
     */
    override lateinit var progressDialog: ProgressDialog

    private lateinit var tvLogin: EditText
    private lateinit var tvLoginLayout: TextInputLayout

    private lateinit var tvPassword: EditText
    private lateinit var tvPasswordLayout: TextInputLayout

    // Both fields must be filled and the new login must differ from the current one
    private fun validateForm(): Boolean {
        // Starts true and any failed check clears it, so both emptiness checks always run and both
        // field errors can show at once.
        var result = true

        if (tvPassword.text.trim().isEmpty()) {
            tvPasswordLayout.error = getString(R.string.neobhodimo_vvesti_novii_parol)
            result = false
        } else {
            tvPasswordLayout.error = null
        }

        if (tvLogin.text.trim().isEmpty()) {
            tvLoginLayout.error = getString(R.string.neobhodimo_vvesti_login)
            result = false
        } else {
            tvLoginLayout.error = null
        }

        // Compared only after both fields pass, so the mismatch error never hides an emptiness
        // error; if userLiveData holds no value, the comparison with null is false and the form
        // passes.
        if (result) {
            if (tvLogin.text.trim().toString() == userViewModel.userLiveData.value?.login) {
                tvLoginLayout.error = getString(R.string.novii_login_new_otlichaetsya)
                result = false
            }
        }

        return result
    }

    companion object {
        @JvmStatic
        fun newInstance(
            params: BaseParams
        ): ChangeLoginFragment {
            return ChangeLoginFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The host activity is the ViewModel owner, so these instances are shared with anything
        // else in the same activity that requests them.
        activity?.let {
            userViewModel = ViewModelProviders.of(it).get(UserViewModel::class.java)
            settingsViewModel = ViewModelProviders.of(it).get(SettingsViewModel::class.java)
            progressDialog = DialogUtils.createProgressDialog(it)
            observeProgressWithMessage(this, 105, getString(R.string.pozhaluista_podozhdite))

            // Each observer writes only to its own field's error slot, which means errors with
            // other codes are not displayed here.
            LiveError.observeError(this, androidx.lifecycle.Observer { error -> tvLoginLayout.error = error!!.getDisplayMessage(activity!!) }, UIException.SESSION_ERROR_CODE)

            LiveError.observeError(this, androidx.lifecycle.Observer { error -> tvPasswordLayout.error = error!!.getDisplayMessage(activity!!) }, UIException.TIMEOUT_ERROR_CODE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No parent is passed, so the layout root gets no parent layout params during inflation.
        val view: View = inflater.inflate(R.layout.fragment_change_login, null, false)

        tvLogin = view.findViewById(R.id.newLogin)
        tvLoginLayout = view.findViewById(R.id.newLoginLayout)

        tvPassword = view.findViewById(R.id.password)
        tvPasswordLayout = view.findViewById(R.id.passwordLayout)

        view.findViewById<View>(R.id.btDone).setOnClickListener {
            // validateForm runs before the activity check, so field errors are refreshed even when
            // the fragment is detached.
            if (validateForm() && activity != null) {

                // Each valid tap calls changeLogin and observes its result; any response emitted
                // there shows the dialog, and both the OK button and cancelling finish the
                // activity, so the screen closes either way.
                settingsViewModel.changeLogin(tvLogin.text.trim().toString(), tvPassword.text.trim().toString())
                    .observe(this, Observer<BaseResponse> { baseResponse ->

                        AlertDialog.Builder(activity!!).apply {
                            setMessage(R.string.login_uspeshno_izmenen)

                            setPositiveButton(R.string.ok) { dialog, id ->
                                activity!!.finish()
                            }

                            setOnCancelListener {
                                activity!!.finish()
                            }
                        }.create().show()
                    })
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast requires an AppCompatActivity host; the title is set only when that activity
        // has a support action bar.
        val actionBar = (activity as AppCompatActivity).supportActionBar

        if (actionBar != null) {
            actionBar.title = getString(R.string.izmenenie_logina)
        }

        // Each user update refills the login field and moves the cursor to the end, e.g. a login
        // "abc" gives selection 3.
        userViewModel.userLiveData.observe(this, Observer<User> { user ->
            if (user != null) {
                user.login?.let {
                    tvLogin.setTextOrGone(it)
                    tvLogin.setSelection(it.length)
                }
            }
        })
    }
}
