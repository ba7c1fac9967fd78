/*
 * Shows the user's operation history as a refreshable list limited by a date range and an
 * operation-type filter. Both view models come from the host activity, so the filter and history
 * state are shared with that activity and outlive this fragment. Date picks, the filter dialog's
 * result, pull-to-refresh and each resume all go into the history view model. Its filter LiveData
 * drives the date labels, and its history LiveData, built from the user's balance LiveData, feeds
 * the adapter. onCreate must run before onCreateView, because the adapter it creates is attached
 * to the list there.
 */
package ru.raltenor.schoolmeals.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.borax12.materialdaterangepicker.date.DatePickerDialog

import java.util.Calendar
import java.util.Date
import java.util.Locale

import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.endOfDay
import ru.raltenor.schoolmeals.extension.formatAsDMMMMYYYY
import ru.raltenor.schoolmeals.extension.getDayInt
import ru.raltenor.schoolmeals.extension.getDayString
import ru.raltenor.schoolmeals.extension.getMonthInt
import ru.raltenor.schoolmeals.extension.getYearInt
import ru.raltenor.schoolmeals.extension.startOfDay
import ru.raltenor.schoolmeals.ui.adapters.OperHistoryAdapter
import ru.raltenor.schoolmeals.ui.card2card.activity.Card2CardActivity
import ru.raltenor.schoolmeals.ui.component.SpacingItemDecoration
import ru.raltenor.schoolmeals.ui.component.SwipeRefreshRecyclerInterface
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.OperHistoryViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

/**
 * Implements OperTypeFilterDialog.OnResultReceiver because the filter dialog is shown through
 * childFragmentManager and casts its parent fragment to that interface to return the selection.
 */
class OperHistoryFragment : Fragment(), SwipeRefreshRecyclerInterface, OperTypeFilterDialog.OnResultReceiver {

    private lateinit var tvDateStart: TextView
    private lateinit var tvDateEnd: TextView
    private lateinit var tvDayStart: TextView
    private lateinit var tvDayEnd: TextView

    private lateinit var operHistoryViewModel: OperHistoryViewModel
    override lateinit var recyclerView: RecyclerView
    override lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var userViewModel: UserViewModel

    private lateinit var recyclerAdapter: OperHistoryAdapter

    /**
     * Only stores the filter in the view model; the list and labels then update through the
     * observers registered in onCreate.
     */
    override fun onFilterTypesSelected(filter: OperTypeFilterDialog.FilterTypes) {
        operHistoryViewModel.setFilterType(filter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is never called and the filter item does not appear.
        setHasOptionsMenu(true)

        activity?.let { activity ->

            userViewModel = ViewModelProviders.of(activity).get(UserViewModel::class.java)

            operHistoryViewModel = ViewModelProviders.of(activity).get(OperHistoryViewModel::class.java)
            // Observed with the fragment's lifecycle, so values arrive only once it is started,
            // after onCreateView has assigned the text views that showDates writes to.
            operHistoryViewModel.filterLiveData.observe(this, Observer {
                it?.let {
                    showDates(it.from, it.to)
                }
            })

            recyclerAdapter = OperHistoryAdapter(
                    topUpCallback = {
                        startActivity(Intent(activity, Card2CardActivity::class.java))
                    }
            )

            // The history stream is derived from the user's balance LiveData, and each emission is
            // passed to the adapter through setHistory.
            operHistoryViewModel.getOperHistoryLiveData(userViewModel.balanceLiveData).observe(this, Observer {
                recyclerAdapter.setHistory(it)
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_filter, menu)
    }


    companion object {
        @JvmStatic
        fun newInstance(params: BaseParams): OperHistoryFragment {
            return OperHistoryFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_push_history, container, false)

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)

        tvDateStart = view.findViewById(R.id.tvDateStart)
        tvDayStart = view.findViewById(R.id.tvDayStart)

        tvDateEnd = view.findViewById(R.id.tvDateEnd)
        tvDayEnd = view.findViewById(R.id.tvDayEnd)

        view.findViewById<View>(R.id.dateStart).setOnClickListener { showDatePicker(false) }
        view.findViewById<View>(R.id.dateEnd).setOnClickListener { showDatePicker(true) }

        // The activity's own toolbar is hidden and this layout's toolbar becomes the support
        // action bar, so the title, up arrow and filter menu appear on it; the host must be a
        // SecondaryActivity or the cast throws.
        val toolbar = view.findViewById<Toolbar>(R.id.toolBar)
        (activity as SecondaryActivity).hideToolbar()
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).setTitle(R.string.oper_history)

        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        refreshLayout = view.findViewById(R.id.refreshLayout)
        // Only triggers a reload; the new list reaches the adapter through the history observer
        // set up in onCreate.
        refreshLayout.setOnRefreshListener {
            operHistoryViewModel.reloadHistory()
        }
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.green), resources.getColor(R.color.orange))

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.offset_8)))
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = recyclerAdapter

        // The lambda is true while the adapter holds any item or a refresh is running; it goes
        // with the empty-state view to the interface's helper, bound to the view lifecycle.
        observeProgressOnRecycler(viewLifecycleOwner, 0x72, view.findViewById(R.id.tvEmpty)) {
            recyclerView.adapter?.itemCount != 0 || isRefreshing
        }

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuFilter -> {
                // Passes the current type selection so the dialog opens with the boxes last
                // applied.
                OperTypeFilterDialog.newInstance(operHistoryViewModel.filterLiveData.value.filterType).show(childFragmentManager, "OperTypeFilterDialog")
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the top-up screen; whether anything
        // reloads is up to the view model.
        operHistoryViewModel.reloadPeriodIfStale()
    }

    /**
     * Opens a range picker seeded with the current period; isEnd decides which end is selected
     * first, so each date label opens the picker on its own end.
     */
    private fun showDatePicker(isEnd: Boolean) {
        val from: Date = operHistoryViewModel.filterLiveData.value.from
        val to: Date = operHistoryViewModel.filterLiveData.value.to

        val dateDialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog, startYear: Int, startMonth: Int, startDay: Int, endYear: Int, endMonth: Int, endDay: Int) {
                val calendar = Calendar.getInstance(Locale.getDefault())

                // One calendar serves both dates, and set keeps the current time of day, so each
                // date goes through startOfDay or endOfDay before reaching setPeriod.
                calendar.set(startYear, startMonth, startDay)
                val startDate: Date = calendar.time.startOfDay()

                calendar.set(endYear, endMonth, endDay)
                var endDate: Date = calendar.time.endOfDay()

                operHistoryViewModel.setPeriod(startDate, endDate)
            }
        }, from.getYearInt(), from.getMonthInt(), from.getDayInt(), to.getYearInt(), to.getMonthInt(), to.getDayInt())

        dateDialog.dismissOnPause(true)
        dateDialog.setEndDateSelected(isEnd)
        dateDialog.setAutoHighlight(true)
        // Dates after today cannot be picked.
        dateDialog.setMaxDate(Calendar.getInstance(Locale.getDefault()))

        // The dialog is shown only while the fragment is resumed
        if (isResumed) {
            dateDialog.show(requireFragmentManager(), null)

        }
    }

    private fun showDates(from: Date, to: Date) {

        tvDateStart.text = from.formatAsDMMMMYYYY()
        tvDateEnd.text = to.formatAsDMMMMYYYY()

        tvDayStart.text = from.getDayString()
        tvDayEnd.text = to.getDayString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
