package ru.raltenor.schoolmeals.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.navigation.NavigationView
import ru.raltenor.discounts.RaltenorDiscounts
import ru.raltenor.maps.RaltenorMaps
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.SchoolMealsApp
import ru.raltenor.schoolmeals.extension.replaceChildWithoutBackStack
import ru.raltenor.schoolmeals.extension.setShiftingMode
import ru.raltenor.schoolmeals.extension.setStatusBarColor
import ru.raltenor.schoolmeals.ui.news.NewsListFragment
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.util.IdUtils
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class NavFragment: Fragment() {

    companion object Factory {
        fun createInstance() = NavFragment()
    }

    val userViewModelLazy by activityViewModels<UserViewModel>()

    private lateinit var navigationView: NavigationView
    private lateinit var bottomNav: BottomNavigationView
    private lateinit var drawer: DrawerLayout

    private fun onBottomMenuItem(itemId: Int): Boolean {
        when(itemId) {
            R.id.menuMeal -> {
                UserParams().apply {
                    selectedFragment = SelectedFragment.Meals
                    UserParams.pendingSelection.postValue(this)
                }
            }

            R.id.menuCheckpoint -> {
                UserParams().apply {
                    selectedFragment = SelectedFragment.Checkpoint
                    UserParams.pendingSelection.postValue(this)
                }
            }

            R.id.additionalEducation -> {
                UserParams().apply {
                    selectedFragment = SelectedFragment.AdditionalEducation
                    UserParams.pendingSelection.postValue(this)
                }
            }
            R.id.menuMap -> {
                showMaps()
                return false
            }
            R.id.menuDiscount -> {
                showDiscounts()
                return false
            }
        }
        return true
    }

    private fun onDrawerMenuItem(itemId: Int): Boolean {
        drawer.closeDrawer(navigationView)
        activity?.let { activity ->
            when(itemId) {
                R.id.menuNews -> {
                    SecondaryActivity.start(activity, NewsListFragment::class.java, BaseParams(), 0)
                }

                R.id.menuContacts -> {
                    SecondaryActivity.start(activity, ContactsFragment::class.java, BaseParams(), 0)
                }

                R.id.menuSettings -> {
                    SecondaryActivity.start(activity, SettingsFragment::class.java, BaseParams(), 0)
                }

                R.id.menuPushHistory -> {
                    SecondaryActivity.start(activity, PushHistoryFragment::class.java, BaseParams(), 0)
                }

                R.id.menuOperHistory -> {
                    SecondaryActivity.start(activity, OperHistoryFragment::class.java, BaseParams(), 0)
                }

                R.id.menuExit -> {
                    userViewModelLazy.selectionLiveData.removeObservers(this)
                    val app = activity.application as SchoolMealsApp
                    app.explicitRelogin = true
                    userViewModelLazy.logout()
                }
            }
        }
        return true
    }

    private fun showDiscounts() {
        val opt = RaltenorDiscounts.Options(
            false,
            System.getProperty("discounts.api.url", "https://discounts.example/SchoolJournalMobile/REST/data/discounts/")!!,
            IdUtils.getDeviceUUID(context),
            "ru.raltenor.schoolmeals.discounts",
            R.style.Theme_Raltenor_ActionBar
        )
        RaltenorDiscounts.showDiscounts(activity, opt)
    }

    private fun showMaps() {
        val opt = RaltenorMaps.Options(
            false,
            System.getProperty("maps.api.url", "https://bank.example/ibMobile/REST/Refs")!!,
            IdUtils.getDeviceUUID(context),
            RaltenorMaps.EnababilityOptions.Builder()
                .setCashOutDisabled(true)
                .build()
        )
        RaltenorMaps.showMaps(requireActivity(), opt)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            setStatusBarColor(resources.getColor(android.R.color.transparent))
            (this as MainActivity).setBackPressHandler(
                this@NavFragment,
                object : MainActivity.BackPressHandler {
                    override fun handleBackPress(): Boolean {
                        return if(drawer.isDrawerOpen(navigationView)) {
                            drawer.closeDrawer(navigationView)
                            true
                        } else {
                            false
                        }
                    }
                })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bottom_nav, container, false)

        bottomNav = view.findViewById(R.id.bottomNav)
        bottomNav.setShiftingMode(false) // Отключаем анимации

        bottomNav.setOnNavigationItemReselectedListener { onBottomMenuItem(it.itemId) }
        bottomNav.setOnNavigationItemSelectedListener { onBottomMenuItem(it.itemId) }

        drawer = view.findViewById(R.id.drawer)

        navigationView = view.findViewById(R.id.navigationView)
        navigationView.setNavigationItemSelectedListener { onDrawerMenuItem(it.itemId) }
        return view
    }

    override fun onResume() {
        super.onResume()
        val app = requireActivity().application as SchoolMealsApp
        if(app.explicitRelogin) {
            app.explicitRelogin = false
            userViewModelLazy.refreshUnreadNews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        replaceChildWithoutBackStack(R.id.flNavContent, UserFragment.createInstance())
        (requireActivity().application as SchoolMealsApp).explicitRelogin = true // onResume fetches the unread count, once
        userViewModelLazy.selectionLiveData.observe(viewLifecycleOwner) {
            if(it != null) {
                val child = it.child
                if(child != null && child.hasSud) {
                    if(bottomNav.menu.findItem(R.id.menuCheckpoint) == null) {
                        bottomNav.menu.add(0, R.id.menuCheckpoint, 0, R.string.prohodnaya)
                    }
                    if(UserParams.pendingSelection.value?.selectedFragment == SelectedFragment.Checkpoint) bottomNav.selectedItemId = R.id.menuCheckpoint
                    onBottomMenuItem(bottomNav.selectedItemId)
                } else {
                    if(bottomNav.menu.findItem(R.id.menuCheckpoint) != null) {
                        bottomNav.menu.removeItem(R.id.menuCheckpoint)
                    }
                    if(bottomNav.selectedItemId != R.id.additionalEducation) {
                        bottomNav.selectedItemId = R.id.menuMeal
                    }
                }
            }
        }

        userViewModelLazy.userLiveData.observe(viewLifecycleOwner) { user ->
            val visible = user?.sudMarker?.firstOrNull()?.hasEduc ?: false
            bottomNav.menu.findItem(R.id.additionalEducation).isVisible = visible
        }

        userViewModelLazy.unreadNews.observe(viewLifecycleOwner) { unreadNews ->

            var unreadNewsStr = unreadNews.toString()
            if(unreadNewsStr.length == 1) {
                unreadNewsStr = " $unreadNewsStr"
            }

            navigationView.menu.findItem(R.id.menuNews)
                .actionView.findViewById<Chip>(R.id.news_count_chip).text = unreadNewsStr
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
