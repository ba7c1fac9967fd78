/*
 * Single host activity that swaps the flContent fragment to match the current user: login,
 * credential change or main navigation. Intent extras, on creation and on a new intent, are stored
 * as a pending selection for later screens. Fragments can register back-press handlers that get
 * the first chance to consume Back. A session-expired error logs the user out, which in turn
 * brings back the login screen.
 */
package ru.raltenor.schoolmeals.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import app.fragment.base.BundleSerializable
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.service.LiveError
import ru.raltenor.schoolmeals.service.model.User
import ru.raltenor.schoolmeals.viewmodel.FirebaseViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

/**
 * Главный экран: вход, пока пользователь не вошёл, затем нижнее меню
 */
class MainActivity : BaseActivity() {

    interface BackPressHandler {
        fun handleBackPress(): Boolean
    }

    /**
     * Insertion order is kept, so handlers are asked in registration order. Registering again for
     * the same fragment replaces its handler but keeps its place.
     */
    private val backPressHandlers = LinkedHashMap<Fragment, BackPressHandler>()

    fun setBackPressHandler(fragment: Fragment, handler: BackPressHandler) {
        backPressHandlers[fragment] = handler
        // The handler is dropped when the fragment is destroyed, so destroyed fragments are not
        // kept in the map.
        fragment.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                backPressHandlers.remove(fragment)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        readParams(intent)
        val userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // Every user emission goes through showScreen, which changes the fragment only when the
        // required screen type differs.
        userViewModel.userLiveData.observe(this, Observer { showScreen(it) })
        ViewModelProvider(this).get(FirebaseViewModel::class.java).observe(this)
        // Сессия истекла (код 705): снова экран входа
        LiveError.observeError(this, Observer { if (it.isSessionExpired()) userViewModel.logout() }, 705)
    }

    /**
     * A reused activity receives new notification extras here instead of through onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readParams(intent)
    }

    // Параметры из уведомления: ребёнок и вкладка, которые откроет UserFragment
    private fun readParams(intent: Intent) {
        val extras = intent.extras
        // Missing or empty extras leave any earlier pending selection in place.
        if (extras != null && !extras.isEmpty) {
            UserParams.pendingSelection.value = BundleSerializable.fromBundle(extras, UserParams::class.java)
        }
    }

    private fun showScreen(user: User?) {
        val fragment = when {
            user == null -> LoginFragment()
            user.loginChangeRequired -> ChangeCredentialsFragment.newInstance()
            else -> NavFragment.createInstance()
        }
        val current = supportFragmentManager.findFragmentById(R.id.flContent)
        // Replaces the fragment only when its class changes. A user update while NavFragment is
        // shown keeps the current instance, and the newly built fragment is simply discarded.
        if (current == null || current.javaClass != fragment.javaClass) {
            supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit()
        }
    }

    override fun onBackPressed() {
        // none stops at the first handler that returns true, so later handlers are not asked. The
        // default Back runs only when no handler consumed it.
        if (backPressHandlers.values.none { it.handleBackPress() }) {
            super.onBackPressed()
        }
    }
}
