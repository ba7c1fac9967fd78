/*
 * Shows the settings screen: the user's login, two notification switches, links to change the
 * login and password, and a loyalty switch driven by SettingsViewModel. onCreate gets the view
 * models and the progress dialog, onCreateView inflates the layout and wires the plain switches,
 * and onViewCreated subscribes to the loyalty state, the loyalty text and one-off events. Turning
 * the loyalty switch on emits a text event, and that event opens a confirm dialog. The state shown
 * on the switches comes back through LiveData rather than straight from the taps.
 */
package ru.raltenor.schoolmeals.ui

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.ResourceIds
import ru.raltenor.schoolmeals.base.event.EventObserver
import ru.raltenor.schoolmeals.extension.setTextOrGone
import ru.raltenor.schoolmeals.ui.component.ProgressDialogInterface
import ru.raltenor.schoolmeals.ui.component.dialog.DialogUtils
import ru.raltenor.schoolmeals.ui.component.dialog.ProgressDialog
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.LoyaltyStatus
import ru.raltenor.schoolmeals.viewmodel.SettingsEvent
import ru.raltenor.schoolmeals.viewmodel.SettingsViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class SettingsFragment : Fragment(), ProgressDialogInterface {
    private lateinit var userViewModel: UserViewModel
    private lateinit var settingsViewModel: SettingsViewModel

    /**
     * Required by ProgressDialogInterface and built in onCreate from the host activity.
     */
    override lateinit var progressDialog: ProgressDialog

    /**
     * Assigned in onCreateView but written by the userLiveData observer registered in onCreate.
     * That observer follows the fragment's lifecycle, not the view's.
     */
    private lateinit var tvLogin: TextView
    /**
     * Kept as a field because its click listener and the settingsText observer both reach it after
     * onCreateView returns.
     */
    private lateinit var switchPush: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java).apply {
            userLiveData.observe(this@SettingsFragment, Observer {
                tvLogin.setTextOrGone(it?.login)
            })
        }
        settingsViewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)

        progressDialog = DialogUtils.createProgressDialog(activity)

        // The same waiting-message string is registered for three progress identifiers.
        observeProgressWithMessage(this, 110L, getString(R.string.pozhaluista_podozhdite))
        observeProgressWithMessage(this, 111L, getString(R.string.pozhaluista_podozhdite))
        observeProgressWithMessage(this, 115L, getString(R.string.pozhaluista_podozhdite))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_settings, container, false)

        tvLogin = v.findViewById(R.id.login)

        // Starts from isPushEnabled and writes every user change straight back through
        // setPushEnabled.
        val switchDays = v.findViewById<SwitchCompat>(R.id.switchDays).apply {
            isChecked = settingsViewModel.isPushEnabled
            setOnCheckedChangeListener { _, isChecked -> settingsViewModel.setPushEnabled(isChecked) }
        }

        switchPush = v.findViewById<SwitchCompat>(R.id.switchPush).apply {
            // A click listener runs after the switch has already toggled, so isChecked here is the
            // state the user asked for. For example, tapping an unchecked switch sends
            // setUpdatesEnabled(true), and the switch then drops back to unchecked.
            setOnClickListener {
                settingsViewModel.setUpdatesEnabled(switchPush.isChecked)
                // the user's toggle is undone; the switch follows settingsText below
                switchPush.isChecked = !switchPush.isChecked
            }
        }
        // Any non-null settingsText counts as enabled, and null unchecks the switch.
        settingsViewModel.settingsText.observe(viewLifecycleOwner, Observer {
            switchPush.isChecked = it != null
        })

        v.findViewById<View>(R.id.changeLogin).apply {
            setOnClickListener {
                activity?.let {
                    // Both links open SecondaryActivity hosting the named fragment, with a new
                    // BaseParams and 0.
                    SecondaryActivity.start(it, ChangeLoginFragment::class.java, BaseParams(), 0)
                }
            }
        }

        v.findViewById<View>(R.id.changePassword).apply {
            setOnClickListener {
                activity?.let {
                    SecondaryActivity.start(it, ChangePasswordFragment::class.java, BaseParams(), 0)
                }
            }
        }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.title =
                resources.getString(R.string.nastroyki)

        // These observers are bound to viewLifecycleOwner, so the requireView() calls inside them
        // run only while the view exists.
        settingsViewModel.events.observe(viewLifecycleOwner, EventObserver { event ->
            when (event) {
                is SettingsEvent.ShowLoyaltySms -> buildAlert(event.text)
                is SettingsEvent.ShowLoyaltyText -> buildConfirmDialog(event.text)
                is SettingsEvent.ShowLoyaltyRules -> launchUrl(event.url)
            }
        })

        settingsViewModel.loyaltyStatus.observe(viewLifecycleOwner, Observer {
            // Maps each status to the switch: unavailable means off and locked, enabled means on,
            // locked and tinted green, and disabled means off and tappable.
            when (it) {
                LoyaltyStatus.NOT_AVAILABLE -> requireView()
                        .findViewById<SwitchCompat>(ResourceIds.switchMirLoyalty).apply {
                            isChecked = false
                            isEnabled = false
                        }
                LoyaltyStatus.ENABLED -> requireView()
                        .findViewById<SwitchCompat>(ResourceIds.switchMirLoyalty).apply {
                            isChecked = true
                            isEnabled = false
                            applySwitchColors(this)
                        }
                LoyaltyStatus.DISABLED -> requireView()
                        .findViewById<SwitchCompat>(ResourceIds.switchMirLoyalty).apply {
                            isChecked = false
                            isEnabled = true
                            // Reacts only to turning the switch on. Checking it emits a text
                            // event, which comes back as ShowLoyaltyText and opens
                            // buildConfirmDialog.
                            setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) settingsViewModel.emitTextEvent()
                            }
                        }
            }
        })

        settingsViewModel.loyaltyText.observe(viewLifecycleOwner, Observer {
            // Overwrites the description text on every emission, including null.
            requireView().findViewById<TextView>(ResourceIds.tvDisableDescription).text = it
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows the text with an OK button that takes no action. Nothing happens if the fragment is no
     * longer attached and activity is null.
     */
    private fun buildAlert(text: String) {
        activity?.let {
            AlertDialog.Builder(it).apply {
                setTitle(R.string.attention)
                setMessage(text)
                setPositiveButton(R.string.ok, null)
            }.show()
        }
    }

    private fun buildConfirmDialog(text: String) {
        activity?.let {
            val dialogView = LayoutInflater.from(it).inflate(R.layout.dialog_confirm_mir_loyalty, null, false)
            // The rules link emits an event that arrives at launchUrl, and the confirm dialog
            // stays open meanwhile.
            dialogView.findViewById<TextView>(ResourceIds.btnRules).setOnClickListener {
                settingsViewModel.emitRulesEvent()
            }

            AlertDialog.Builder(it).apply {
                setTitle(R.string.confirm_operation)
                setMessage(text)
                setView(dialogView)
                // Agreeing starts the loyalty connection in the view model.
                setPositiveButton(R.string.agree) { _, _ ->
                    settingsViewModel.connectLoyalty()
                }
                // Cancelling asks for the status again instead of unchecking the switch here.
                setNegativeButton(R.string.cancel) { _, _ ->
                    settingsViewModel.refreshLoyaltyStatus()
                }
            }.show()
        }
    }

    private fun launchUrl(url: String) {
        // startActivity throws ActivityNotFoundException when no app can open the URI. Any
        // exception is turned into a generic error dialog.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            DialogUtils.showInfo(activity, getString(R.string.error), getString(R.string.error_unknown))
        }
    }

    private fun applySwitchColors(switch: SwitchCompat?) {
        switch?.let {
            // Both states get the same green, so the thumb stays green whether or not the switch
            // is checked.
            val states = arrayOf(
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_checked)
            )
            val colors = intArrayOf(
                    ContextCompat.getColor(it.context, R.color.green),
                    ContextCompat.getColor(it.context, R.color.green)
            )
            val thumbList = ColorStateList(states, colors)
            DrawableCompat.setTintList(
                    DrawableCompat.wrap(switch.thumbDrawable),
                    thumbList
            )
            // BlendModeColorFilter needs API 29, and older versions use the PorterDuff overload of
            // setColorFilter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                switch.trackDrawable.colorFilter = BlendModeColorFilter(
                        ContextCompat.getColor(it.context, R.color.green_semitransparent),
                        BlendMode.SRC_ATOP
                )
            } else {
                @Suppress("DEPRECATION")
                switch.trackDrawable.setColorFilter(
                        ContextCompat.getColor(it.context, R.color.green_semitransparent),
                        PorterDuff.Mode.SRC_ATOP
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(params: BaseParams): SettingsFragment {
            return SettingsFragment()
        }
    }
}
