/*
 * Lets the user enter a new login and a new password twice, checks the input locally and passes
 * the trimmed values to the shared UserViewModel, or logs the user out. onCreate binds the
 * activity-scoped view model, the progress dialog and error observers that write error messages
 * into the field layouts. onCreateView finds the input views and wires the two buttons.
 * validateFields runs before each credentials update and marks every faulty field at once. The
 * view fields are lateinit and are assigned only in onCreateView, so validateFields and the error
 * observers depend on the view having been created first.
 */
package ru.raltenor.schoolmeals.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.setStatusBarColor
import ru.raltenor.schoolmeals.service.LiveError
import ru.raltenor.schoolmeals.service.UIException
import ru.raltenor.schoolmeals.ui.component.ProgressDialogInterface
import ru.raltenor.schoolmeals.ui.component.dialog.DialogUtils
import ru.raltenor.schoolmeals.ui.component.dialog.ProgressDialog
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

/**
 * Фрагмент для изменения логина и пароля пользователя
 */
class ChangeCredentialsFragment : Fragment(), ProgressDialogInterface {

    companion object {

        /**
         * Создает ChangeCredentialsFragment
         *
         * @param params набор параметров
         * @return возвращает сформированный фрагмент
         */
        @JvmStatic
        fun newInstance(params: BaseParams = BaseParams()): ChangeCredentialsFragment {
            return ChangeCredentialsFragment()
        }
    }

    /**
     * Obtained through the activity, so the same instance is shared with anything else scoped to
     * that activity.
     */
    private lateinit var userViewModel: UserViewModel

    private lateinit var tvLogin: TextView
    private lateinit var tvPassword: TextView
    private lateinit var tvPasswordAgain: TextView

    private lateinit var tvLoginLayout: TextInputLayout
    private lateinit var tvPasswordLayout: TextInputLayout
    private lateinit var tvPasswordAgainLayout: TextInputLayout
    override lateinit var progressDialog: ProgressDialog


    /**
     * Проверяет заполнение полей и совпадение паролей
     *
     * @return возвращает true, если поля заполнены и пароли совпадают, иначе false
     */
    private fun validateFields(): Boolean {

        // Kept as a flag instead of returning early, so each field's error state is refreshed on
        // every call.
        var fieldsOk = true

        // Input made only of whitespace counts as empty.
        if (tvPassword.text.trim().isEmpty()) {
            fieldsOk = false
            tvPasswordLayout.error = getString(R.string.neobhodimo_vvesti_novii_parol)
        } else {
            // Clearing the error removes a message left from an earlier failed attempt.
            tvPasswordLayout.error = null
        }

        if (tvPasswordAgain.text.trim().isEmpty()) {
            fieldsOk = false
            tvPasswordAgainLayout.error =
                getString(R.string.neobhodimo_vvesti_novii_parol_eshe)
        } else {
            tvPasswordAgainLayout.error = null
        }

        if (tvLogin.text.trim().isEmpty()) {
            fieldsOk = false
            tvLoginLayout.error = getString(R.string.neobhodimo_vvesti_login)
        } else {
            tvLoginLayout.error = null
        }

        // Compared only when all three fields are filled, so a mismatch message never replaces an
        // empty-field message. Values are trimmed first, so "abc " and "abc" count as equal.
        if (fieldsOk && !TextUtils.equals(
                tvPassword.text.trim(),
                tvPasswordAgain.text.trim()
            )
        ) {
            fieldsOk = false
            tvPasswordAgainLayout.error = getString(R.string.paroli_ne_sovpadayut)
            // Both password fields are marked, since either one may hold the typo.
            tvPasswordLayout.error = getString(R.string.paroli_ne_sovpadayut)
        }

        return fieldsOk
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Everything below uses the hosting activity as context and scope; if no activity is
        // attached, setup stops here.
        val ctx = activity ?: return

        ctx.setStatusBarColor(resources.getColor(R.color.orange_dark))

        // Scoped to the activity rather than the fragment, so its state outlives this fragment.
        userViewModel =
            ViewModelProviders.of(ctx).get(UserViewModel::class.java)

        progressDialog = DialogUtils.createProgressDialog(ctx)

        observeProgressWithMessage(
            this,
            108L,
            getString(R.string.pozhaluista_podozhdite)
        )

        // Each subscription sends errors with one code to one field's layout; session errors are
        // shown under the login field.
        LiveError.observeError(
            this,
            Observer {
                tvLoginLayout.error = it!!.getDisplayMessage(activity!!)
            },
            UIException.SESSION_ERROR_CODE
        )

        // Timeout errors appear under both password fields, because two separate subscriptions
        // listen for the same code.
        LiveError.observeError(
            this,
            Observer {
                tvPasswordLayout.error = it!!.getDisplayMessage(activity!!)
            },
            UIException.TIMEOUT_ERROR_CODE
        )

        LiveError.observeError(
            this,
            Observer {
                tvPasswordAgainLayout.error = it!!.getDisplayMessage(activity!!)
            },
            UIException.TIMEOUT_ERROR_CODE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val layout = inflater.inflate(R.layout.fragment_change_cred, null, false)

        tvLogin = layout.findViewById(R.id.newLogin)
        tvLoginLayout = layout.findViewById(R.id.newLoginLayout)
        tvPassword = layout.findViewById(R.id.newPass)
        tvPasswordLayout = layout.findViewById(R.id.newPassLayout)
        tvPasswordAgain = layout.findViewById(R.id.newPassAgain)
        tvPasswordAgainLayout = layout.findViewById(R.id.newPassAgainLayout)

        // Nothing is sent unless validation passes, and the values are trimmed exactly as they
        // were when checked.
        layout.findViewById<View>(R.id.btLogin).setOnClickListener {
            if (validateFields()) {
                userViewModel.updateCredentials(
                    tvLogin.text.trim().toString(),
                    tvPassword.text.trim().toString()
                )
            }
        }

        layout.findViewById<View>(R.id.btExit).setOnClickListener {
            // Logs out without validating or clearing the fields.
            userViewModel.logout()
        }

        return layout
    }
}
