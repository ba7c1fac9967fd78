/*
 * Login form that shares the activity-scoped UserViewModel. The button clears the old error and
 * starts a login with the entered credentials. Errors reported through LiveError are shown under
 * the password field.
 */
package ru.raltenor.schoolmeals.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.service.LiveError
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

/**
 * Экран входа: логин и пароль для auth/ticket
 */
class LoginFragment : Fragment() {

    private val userViewModel by activityViewModels<UserViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        val etLogin = view.findViewById<EditText>(R.id.etLogin)
        val etPassword = view.findViewById<EditText>(R.id.etPassword)
        val tilPassword = view.findViewById<TextInputLayout>(R.id.tilPassword)

        // The saved login is filled in each time the view is created.
        etLogin.setText(userViewModel.savedLogin)
        view.findViewById<View>(R.id.btLogin).setOnClickListener {
            // Clears the previous message first, so a stale error does not stay visible during a
            // new attempt.
            tilPassword.error = null
            // Only the login is trimmed; the password is sent exactly as typed, including spaces.
            userViewModel.login(etLogin.text.toString().trim(), etPassword.text.toString())
        }
        // Observed with the fragment rather than its view lifecycle, and every error is shown
        // under the password field whatever its cause.
        LiveError.observeError(this, Observer { tilPassword.error = it.getDisplayMessage(requireContext()) })
        return view
    }
}
