/*
 * Shows the notifications received in a chosen period as a list, with two date fields,
 * pull-to-refresh and an empty-state label. onCreateView replaces the host's toolbar with the
 * fragment's own and binds the date labels and the list to the view model's LiveData. It also
 * wires both date fields to a range picker whose result goes back through requestPeriod. onResume
 * then lets the view model decide whether to load, so data arrives after the observers exist. The
 * fragment only works inside SecondaryActivity, because onCreateView casts its activity to that
 * class.
 */
package ru.raltenor.schoolmeals.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.borax12.materialdaterangepicker.date.DatePickerDialog
import java.util.Calendar
import java.util.Locale
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.endOfDay
import ru.raltenor.schoolmeals.extension.formatAsDMMMMYYYY
import ru.raltenor.schoolmeals.extension.getDayInt
import ru.raltenor.schoolmeals.extension.getDayString
import ru.raltenor.schoolmeals.extension.getMonthInt
import ru.raltenor.schoolmeals.extension.getYearInt
import ru.raltenor.schoolmeals.extension.startOfDay
import ru.raltenor.schoolmeals.ui.adapters.PushHistoryAdapter
import ru.raltenor.schoolmeals.ui.component.SpacingItemDecoration
import ru.raltenor.schoolmeals.ui.component.SwipeRefreshRecyclerInterface
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.PushHistoryViewModel

/**
 * История уведомлений за период (data/push_history)
 */
class PushHistoryFragment : Fragment(), SwipeRefreshRecyclerInterface {

    companion object {
        @JvmStatic
        fun newInstance(params: BaseParams) = PushHistoryFragment()
    }

    /**
     * Scoped to the fragment, so the chosen period and the loaded list survive a configuration
     * change; showDatePicker presets the dialog from its startDate and endDate.
     */
    private val viewModel by viewModels<PushHistoryViewModel>()
    /**
     * Both properties come from SwipeRefreshRecyclerInterface and are assigned in onCreateView;
     * reading either before that throws UninitializedPropertyAccessException.
     */
    override lateinit var refreshLayout: SwipeRefreshLayout
    override lateinit var recyclerView: RecyclerView
    /**
     * One adapter lives as long as the fragment and is attached to each new RecyclerView that
     * onCreateView builds.
     */
    private val adapter = PushHistoryAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_push_history, container, false)
        (activity as SecondaryActivity).hideToolbar()
        (activity as AppCompatActivity).setSupportActionBar(view.findViewById<Toolbar>(R.id.toolBar))
        (activity as AppCompatActivity).setTitle(R.string.istoriya_push)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The flag picks which end of the range the picker opens on; either way the listener
        // receives and sends both dates.
        view.findViewById<View>(R.id.dateStart).setOnClickListener { showDatePicker(false) }
        view.findViewById<View>(R.id.dateEnd).setOnClickListener { showDatePicker(true) }
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // new view does not get stale bindings; each update rewrites all four labels from its from
        // and to dates.
        viewModel.inputData.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.tvDateStart).text = it.from.formatAsDMMMMYYYY()
            view.findViewById<TextView>(R.id.tvDayStart).text = it.from.getDayString()
            view.findViewById<TextView>(R.id.tvDateEnd).text = it.to.formatAsDMMMMYYYY()
            view.findViewById<TextView>(R.id.tvDayEnd).text = it.to.getDayString()
        })

        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { viewModel.refresh() }
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.offset_8)))
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        observeProgressOnRecycler(viewLifecycleOwner, 113, view.findViewById(R.id.tvEmpty))
        // A null list is turned into an empty one, so the adapter clears its rows instead of
        // keeping the previous period's.
        viewModel.pushHistoryLiveData.observe(viewLifecycleOwner, Observer { adapter.setHistory(it ?: emptyList()) })
        return view
    }

    override fun onResume() {
        super.onResume()
        // Loading is triggered here rather than at creation, so coming back to the screen can load
        // again; loadIfNeeded decides whether a request is made.
        viewModel.loadIfNeeded()
    }

    private fun showDatePicker(isEnd: Boolean) {
        val from = viewModel.startDate
        val to = viewModel.endDate
        val dialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog, startYear: Int, startMonth: Int, startDay: Int, endYear: Int, endMonth: Int, endDay: Int) {
                // calendar.time returns a new Date, so startDate is fixed before the same Calendar
                // is set to the end date. For example, picking 3 to 5 March sends the start of 3
                // March and the end of 5 March.
                val calendar = Calendar.getInstance(Locale.getDefault())
                calendar.set(startYear, startMonth, startDay)
                val startDate = calendar.time.startOfDay()
                calendar.set(endYear, endMonth, endDay)
                viewModel.requestPeriod(startDate, calendar.time.endOfDay())
            }
        }, from.getYearInt(), from.getMonthInt(), from.getDayInt(), to.getYearInt(), to.getMonthInt(), to.getDayInt())
        dialog.setEndDateSelected(isEnd)
        // Limits the picker to today, so no future day can be chosen.
        dialog.setMaxDate(Calendar.getInstance(Locale.getDefault()))
        // Showing a dialog after the state is saved would make its fragment transaction throw;
        // when not resumed, the click does nothing.
        if (isResumed) {
            dialog.show(parentFragmentManager, null)
        }
    }
}
