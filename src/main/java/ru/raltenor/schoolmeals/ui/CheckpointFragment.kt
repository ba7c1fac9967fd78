/*
 * Lists school entry and exit events grouped by day for the selected period, newest day first. The
 * selection comes from the activity-wide UserViewModel, and the events come from a fragment-scoped
 * view model that watches that selection. Each new batch of events and each settings change
 * rebuilds the whole day list in updateDays. The adapter then inflates one row per event inside
 * each day card.
 */
package ru.raltenor.schoolmeals.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.Calendar
import java.util.Date
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.dropTime
import ru.raltenor.schoolmeals.extension.getTimeString
import ru.raltenor.schoolmeals.extension.isYesterday
import ru.raltenor.schoolmeals.extension.setGoneIf
import ru.raltenor.schoolmeals.service.model.Checkpoint
import ru.raltenor.schoolmeals.ui.component.DateTimeView
import ru.raltenor.schoolmeals.ui.component.SpacingItemDecoration
import ru.raltenor.schoolmeals.ui.component.SwipeRefreshRecyclerInterface
import ru.raltenor.schoolmeals.viewmodel.CheckpointViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

/**
 * Проходная: входы и выходы из школы по дням периода (data/pass_history/2)
 */
class CheckpointFragment : Fragment(), SwipeRefreshRecyclerInterface {

    companion object {
        fun createInstance() = CheckpointFragment()
    }

    /**
     * Activity-scoped, so the period and child selection are shared with the other screens of the
     * activity; the checkpoint view model below belongs to this fragment only.
     */
    private val userViewModel by activityViewModels<UserViewModel>()
    private val checkpointViewModel by viewModels<CheckpointViewModel>()
    override lateinit var refreshLayout: SwipeRefreshLayout
    override lateinit var recyclerView: RecyclerView
    private val adapter = DayAdapter()
    /**
     * Latest events received; empty until the first emission, and a null emission also resets it
     * to empty.
     */
    private var checkpoints: Array<Checkpoint> = emptyArray()

    private class DayHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class DayAdapter : RecyclerView.Adapter<DayHolder>() {
        // Each entry pairs a day's midnight date with that day's events; updateDays replaces the
        // whole list.
        var days: List<Pair<Date, List<Checkpoint>>> = emptyList()

        override fun getItemCount() = days.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DayHolder(layoutInflater.inflate(R.layout.item_checkpoint_day, parent, false))

        override fun onBindViewHolder(holder: DayHolder, position: Int) {
            val (date, events) = days[position]
            holder.itemView.findViewById<DateTimeView>(R.id.dateView).setDate(date)
            // The empty placeholder is visible only for days that have no events.
            holder.itemView.findViewById<View>(R.id.empty).setGoneIf { events.isNotEmpty() }
            val container = holder.itemView.findViewById<LinearLayout>(R.id.container)
            // Holders are recycled, so without clearing a reused card would keep the rows of the
            // day it showed before.
            container.removeAllViews()
            for (event in events) {
                val row = layoutInflater.inflate(R.layout.item_checkpoint, container, false)
                row.findViewById<ImageView>(R.id.ivIcon).setImageResource(event.typeIcon)
                row.findViewById<TextView>(R.id.tvTime).text = event.dateConverted?.getTimeString()
                row.findViewById<TextView>(R.id.tvLabel).setText(event.typeString)
                container.addView(row)
            }
        }
    }

    // Дни периода от последнего к первому; пустые дни по настройке
    private fun updateDays() {
        // With no selection yet the adapter keeps its previous days unchanged.
        val input = userViewModel.selectionLiveData.value ?: return
        // Events without a converted date are dropped. The rest are keyed by their time-stripped
        // date, which must equal the dropTime value computed in the loop for a day to find its
        // events.
        val byDay = checkpoints.filter { it.dateConverted != null }.groupBy { it.dateConverted!!.dropTime() }
        val days = ArrayList<Pair<Date, List<Checkpoint>>>()
        val cal = Calendar.getInstance()
        // Starts at the period's end and steps back one calendar day at a time, stopping once
        // isYesterday(input.from) holds for the current date.
        cal.time = input.to
        while (!cal.time.isYesterday(input.from)) {
            val date = cal.time.dropTime()
            // Days run newest first, but events within a day run in ascending time.
            val events = byDay[date]?.sortedBy { it.dateConverted } ?: emptyList()
            // A day with no events is kept only when settings holds true; false or null hides it.
            if (events.isNotEmpty() || checkpointViewModel.settings.value == true) days.add(date to events)
            // Calendar.add rolls across month and year boundaries, so going back from the 1st
            // reaches the last day of the previous month.
            cal.add(Calendar.DAY_OF_MONTH, -1)
        }
        adapter.days = days
        // The whole list is redrawn, since it is rebuilt from scratch each time.
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the fragment_meal layout, which must provide refreshLayout, recyclerView and
        // tvEmpty.
        val view = inflater.inflate(R.layout.fragment_meal, container, false)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        // Pull-to-refresh asks the shared UserViewModel to sync, not the checkpoint view model.
        refreshLayout.setOnRefreshListener { userViewModel.syncIfStale() }
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.offset_8)))
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Called after both lateinit properties are assigned; reading a lateinit property before
        // assignment throws.
        observeProgressOnRecycler(viewLifecycleOwner, 100, view.findViewById(R.id.tvEmpty))
        // The events LiveData is derived from the selection LiveData, so a new period or child
        // produces a new emission here.
        checkpointViewModel.getCheckpoints(userViewModel.selectionLiveData).observe(viewLifecycleOwner, Observer {
            checkpoints = it ?: emptyArray()
            updateDays()
        })
        // A settings change only re-filters the events already held; nothing is fetched again.
        checkpointViewModel.settings.observe(viewLifecycleOwner, Observer { updateDays() })
        return view
    }
}
