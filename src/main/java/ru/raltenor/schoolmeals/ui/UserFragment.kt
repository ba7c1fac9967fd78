/*
 * Shows one child's name, a date range and a list area that switches between meals, checkpoint and
 * additional education, with a drawer toggle that carries an unread-news badge. onCreate gets the
 * view models and observes the selection and the children list. onCreateView binds the views,
 * installs the toolbar as the action bar and wires the activity's drawer. onViewCreated observes
 * the shared pending selection and the unread count. Each selection change rebinds the child's
 * name and avatar observers, redraws the date labels and asks for a balance refresh. The options
 * menu rereads the child's avatar each time it is invalidated.
 */
package ru.raltenor.schoolmeals.ui

import agency.tango.android.avatarview.views.AvatarView
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.borax12.materialdaterangepicker.date.DatePickerDialog
import app.avatar.image.loader.AvatarImageLoader
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.formatAsDMMMMYYYY
import ru.raltenor.schoolmeals.extension.getDayInt
import ru.raltenor.schoolmeals.extension.getDayString
import ru.raltenor.schoolmeals.extension.getMonthInt
import ru.raltenor.schoolmeals.extension.getYearInt
import ru.raltenor.schoolmeals.extension.endOfDay
import ru.raltenor.schoolmeals.extension.replaceChildWithoutBackStack
import ru.raltenor.schoolmeals.extension.startOfDay
import ru.raltenor.schoolmeals.service.AppPreferences.UserInput
import ru.raltenor.schoolmeals.service.model.Child
import ru.raltenor.schoolmeals.ui.component.BadgeDrawable
import ru.raltenor.schoolmeals.ui.news.NewsDetailFragment
import ru.raltenor.schoolmeals.ui.news.NewsDetailParams
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.ChildViewModel as ChildAccountViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class UserFragment : Fragment() {

    companion object {

        /**
         * Takes no arguments, because the screen reads its state from the view models and from
         * UserParams.pendingSelection.
         */
        fun createInstance(): UserFragment = UserFragment()
    }

    private lateinit var tvName: TextView
    private lateinit var tvDateStart: TextView
    private lateinit var tvDayStart: TextView
    private lateinit var tvDateEnd: TextView
    private lateinit var tvDayEnd: TextView

    private lateinit var userViewModel: UserViewModel
    private lateinit var childAccountViewModel: ChildAccountViewModel

    private lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Created lazily by initDrawerToggle and reused on later calls.
     */
    internal var badgeDrawerArrowDrawable: BadgeDrawable? = null

    /**
     * These are the LiveData currently observed for the bound child, kept so bindChild can detach
     * them before it observes another child's data.
     */
    private var childNameLiveData: LiveData<*>? = null
    private var childAvatarLiveData: LiveData<*>? = null

    /**
     * Seeds the picker with the current selection range and stores the user's choice through
     * setDateRange; isEndDate selects which end is active first. The selection value must already
     * be set, or the !! throws.
     */
    private fun openDateRangePicker(isEndDate: Boolean) {
        val dateFrom = userViewModel.selectionLiveData.value!!.from
        val dateTo = userViewModel.selectionLiveData.value!!.to
        val datePickerDialog = DatePickerDialog.newInstance(
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePickerDialog, yearStart: Int, monthStart: Int, dayStart: Int, yearEnd: Int, monthEnd: Int, dayEnd: Int) {
                    val cal = Calendar.getInstance(Locale.getDefault())
                    // set(y, m, d) uses Calendar's 0-based month and keeps the time of day from
                    // getInstance, so each date is passed through startOfDay or endOfDay before
                    // use.
                    cal.set(yearStart, monthStart, dayStart)
                    val dateStart = cal.time.startOfDay()
                    cal.set(yearEnd, monthEnd, dayEnd)
                    val dateEnd = cal.time.endOfDay()
                    userViewModel.setDateRange(dateStart, dateEnd)
                }
            },
            dateFrom.getYearInt(),
            dateFrom.getMonthInt(),
            dateFrom.getDayInt(),
            dateTo.getYearInt(),
            dateTo.getMonthInt(),
            dateTo.getDayInt()
        )
        // The dialog is closed when the activity pauses instead of surviving across the pause.
        datePickerDialog.dismissOnPause(true)
        datePickerDialog.setEndDateSelected(isEndDate)
        datePickerDialog.setAutoHighlight(true)
        // Dates after the current moment cannot be picked.
        datePickerDialog.setMaxDate(Calendar.getInstance(Locale.getDefault()))
        if (isResumed) {
            // show commits a fragment transaction, which throws once state is saved, so a click
            // that arrives when the fragment is not resumed is dropped.
            datePickerDialog.show(requireFragmentManager(), null)
        }
    }

    private fun openSecondaryScreen() {
        // Opens ChildAccountFragment in SecondaryActivity with empty params and request code 0.
        SecondaryActivity.open(
            sender = this,
            fragmentClass = ChildAccountFragment::class.java,
            params = BaseParams(),
            requestCode = 0
        )
    }

    private fun bindChild(child: Child?) {
        // removeObservers(this) removes only observers tied to this fragment, so the previous
        // child's name updates stop reaching tvName.
        childNameLiveData?.removeObservers(this)
        childAvatarLiveData?.removeObservers(this)
        if (child != null) {
            val nameLiveData = childAccountViewModel.getChildNameLiveData(child.id)
            childNameLiveData = nameLiveData
            nameLiveData.observe(this, object : Observer<String?> {
                override fun onChanged(v: String?) {
                    // Invalidating the menu reruns onPrepareOptionsMenu, which reloads the avatar
                    // and the display name.
                    activity?.invalidateOptionsMenu()
                    // The label comes from getDisplayName(child), not from the emitted value, so a
                    // changed name shows once the view model reflects it.
                    tvName.text = childAccountViewModel.getDisplayName(child)
                }
            })
            val avatarLiveData = childAccountViewModel.getChildAvatarLiveData(child.id)
            childAvatarLiveData = avatarLiveData
            // This observer only refreshes the menu, where onPrepareOptionsMenu reads the avatar
            // value directly.
            avatarLiveData.observe(this, object : Observer<String?> {
                override fun onChanged(v: String?) {
                    activity?.invalidateOptionsMenu()
                }
            })
        } else {
            // With no child the old observers were already removed above, so only the placeholder
            // text stays.
            tvName.text = getString(R.string.net_dannih_ob_uchenikah)
        }
    }

    private fun updateDateLabels(dateFrom: Date, dateTo: Date) {
        tvDateStart.text = dateFrom.formatAsDMMMMYYYY()
        tvDateEnd.text = dateTo.formatAsDMMMMYYYY()
        tvDayStart.text = dateFrom.getDayString()
        tvDayEnd.text = dateTo.getDayString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu are not invoked.
        setHasOptionsMenu(true)
        if (activity != null) {
            // ChildAccountViewModel is scoped to this fragment, while UserViewModel is scoped to
            // the activity and so is shared with its other fragments.
            childAccountViewModel = ViewModelProviders.of(this).get(ChildAccountViewModel::class.java)
            userViewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
            // LiveData delivers to this observer only once the fragment is started, which is after
            // onCreateView has bound tvName and the date views.
            userViewModel.selectionLiveData.observe(this, object : Observer<UserInput?> {
                override fun onChanged(v: UserInput?) {
                    if (v != null) {
                        // Rebinding first, then labels, then the balance refresh, so each new
                        // range or child triggers one refresh.
                        bindChild(v.child)
                        updateDateLabels(v.from, v.to)
                        userViewModel.refreshBalance()
                    }
                }
            })
            userViewModel.childrenLiveData.observe(this, object : Observer<Array<Child>?> {
                override fun onChanged(v: Array<Child>?) {
                    if (v != null) {
                        // Only with two or more children does the name become a picker with a
                        // drop-down arrow; with zero or one the listener and arrow are cleared.
                        if (v.size > 1) {
                            tvName.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val builder = AlertDialog.Builder(requireActivity())
                                    // Names are read at click time from the current list, so the
                                    // dialog reflects the latest children.
                                    val names = userViewModel.childrenLiveData.value?.map { childAccountViewModel.getDisplayName(it) }?.toTypedArray()
                                    builder.setItems(names, object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            // which indexes the same list the names came from,
                                            // assuming it has not changed while the dialog was
                                            // open.
                                            val children = userViewModel.childrenLiveData.value!!
                                            val child = children[which]
                                            userViewModel.selectChild(child)
                                        }
                                    })
                                    builder.show()
                                }
                            })
                            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0)
                        } else {
                            tvName.setOnClickListener(null)
                            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                    }
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.user_action, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user, container, false)

        // The child's name is shown in the toolbar title view.
        tvName = view.findViewById(R.id.tvTitle)

        tvDateStart = view.findViewById(R.id.tvDateStart) as TextView
        tvDayStart = view.findViewById(R.id.tvDayStart) as TextView
        tvDateEnd = view.findViewById(R.id.tvDateEnd) as TextView
        tvDayEnd = view.findViewById(R.id.tvDayEnd) as TextView

        // The start label opens the picker on the start date and the end label opens it on the end
        // date.
        view.findViewById<View>(R.id.dateStart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openDateRangePicker(false)
            }
        })
        view.findViewById<View>(R.id.dateEnd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openDateRangePicker(true)
            }
        })

        val toolBar = view.findViewById<Toolbar>(R.id.toolBar)
        (activity as AppCompatActivity).setSupportActionBar(toolBar)

        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        // The drawer belongs to the activity layout, not to this fragment's view; the cast throws
        // if it is absent.
        val drawerLayout = activity?.findViewById<View>(R.id.drawer) as DrawerLayout
        drawerToggle = ActionBarDrawerToggle(
            activity,
            drawerLayout,
            toolBar,
            R.string.drawer_open,
            R.string.drawer_close
        )

        drawerToggle.setDrawerIndicatorEnabled(true)
        drawerLayout.addDrawerListener(drawerToggle)
        // syncState aligns the indicator with the drawer's current open or closed state.
        drawerToggle.syncState()

        return view
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val childAccountItem = menu.findItem(R.id.menuChildAccount)
        val avatarView = childAccountItem.getActionView().findViewById<AvatarView>(R.id.avatar)

        // Start hidden with no listener, so with no child the menu shows no avatar.
        childAccountItem.setVisible(false)
        avatarView.setOnClickListener(null)

        // Requires the selection value to be set, or the !! throws.
        val child = userViewModel.selectionLiveData.value!!.child
        if (child != null) {
            childAccountItem.setVisible(true)

            // Reads the avatar's current value without observing it; bindChild's avatar observer
            // invalidates the menu when it changes, so this runs again.
            val avatar = childAccountViewModel.getChildAvatarLiveData(child.id).value
            val displayName = childAccountViewModel.getDisplayName(child)

            AvatarImageLoader().loadImage(avatarView, avatar, displayName)

            avatarView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    openSecondaryScreen()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the view model can reset an outdated range after the screen
        // returns.
        userViewModel.resetDatesIfStale()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // pendingSelection is a single LiveData shared through the companion; observing with
        // viewLifecycleOwner stops delivery when the view is destroyed.
        UserParams.Companion.pendingSelection.observe(viewLifecycleOwner, object : Observer<UserParams?> {
            override fun onChanged(v: UserParams?) {
                if (v != null) {
                    handleSelection(v)
                }
            }
        })
        // Each unread count updates the drawer badge.
        userViewModel.unreadNews.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(v: Int) {
                updateDrawerIndicator(v)
            }
        })
    }

    /**
     * Switches the list area to the requested screen, applies the requested child, then clears the
     * request.
     */
    private fun handleSelection(param: UserParams) {
        val fragmentType = param.selectedFragment
        when (fragmentType) {
            SelectedFragment.Checkpoint -> showCheckpoint()
            SelectedFragment.AdditionalEducation -> {
                val prevFragment = childFragmentManager.findFragmentById(R.id.flLists)
                // Balance is refreshed only when switching from a different list type; for example
                // Meals shown and AdditionalEducation requested refreshes, while an empty flLists
                // or a repeat selection does not.
                if (prevFragment != null && prevFragment !is AdditionalEducationsFragment) {
                    userViewModel.refreshBalance()
                }
                showAdditionalEducation()
            }
            SelectedFragment.Meals -> {
                val prevFragment = childFragmentManager.findFragmentById(R.id.flLists)
                if (prevFragment != null && prevFragment !is MealFragment) {
                    userViewModel.refreshBalance()
                }
                showMeals()
            }
            is SelectedFragment.News -> openNews(fragmentType.newsId)
            else -> {}
        }

        // The child from the request is applied after the list screen has been switched.
        param.child?.let {
            userViewModel.selectChildFromPrefs(it)
        }

        // the selection has been handled, clear it so it is not applied again
        UserParams.Companion.pendingSelection.postValue(null)
    }

    /**
     * Zero hides the badge and clears its text; any other count only makes it visible, without
     * setting text here.
     */
    private fun updateDrawerIndicator(newCount: Int) {
        initDrawerToggle()

        if (newCount == 0) {
            badgeDrawerArrowDrawable!!.setBadgeVisible(false)
            badgeDrawerArrowDrawable!!.setText(null)
        } else {
            badgeDrawerArrowDrawable!!.setBadgeVisible(true)
        }
    }

    /**
     * Installs the shared badge drawable on the toggle and colours it each call; it returns early
     * when there is no action bar or themed context.
     */
    private fun initDrawerToggle() {
        val activity = getActivity() as AppCompatActivity
        val actionBar = activity.getSupportActionBar()
        if (actionBar == null) {
            return
        }

        // The themed context makes the arrow drawable match the toolbar's theme.
        val themedContext = actionBar.themedContext
        if (themedContext == null) {
            return
        }

        if (badgeDrawerArrowDrawable == null) {
            badgeDrawerArrowDrawable = BadgeDrawable(themedContext)
        }
        drawerToggle.setDrawerArrowDrawable(badgeDrawerArrowDrawable!!)
        badgeDrawerArrowDrawable!!.setBackgroundColor(ContextCompat.getColor(
            requireContext(), R.color.green
        ))
    }

    private fun showAdditionalEducation() {
        // Replacing flLists without the back stack means Back does not step through earlier list
        // types.
        replaceChildWithoutBackStack(R.id.flLists, AdditionalEducationsFragment.Factory.create())
    }

    private fun showCheckpoint() {
        replaceChildWithoutBackStack(R.id.flLists, CheckpointFragment.Companion.createInstance())
    }

    private fun showMeals() {
        replaceChildWithoutBackStack(R.id.flLists, MealFragment.Companion.newInstance())
    }

    private fun openNews(newsId: Int) {
        // Builds the intent by hand, passing the news params as a bundle and the detail fragment's
        // class name for SecondaryActivity to show.
        val context = requireActivity()
        val intent = Intent(context, SecondaryActivity::class.java)
        val params = NewsDetailParams(newsId)
        intent.putExtra(SecondaryActivity.EXTRA_PARAMS, params.toBundle())
        intent.putExtra("extra_fragment", NewsDetailFragment::class.java.canonicalName)
        requireActivity().startActivity(intent)
    }
}
