/*
 * Shows a pull-to-refresh list made of a balance card followed by one card per calendar day of
 * meals. Meals from the meal view model, filtered by the user's selected date range, are grouped
 * by order date and laid out newest day first. Days without meals appear only when the settings
 * flag is true. onCreate must obtain both view models before onCreateView uses them, and
 * onCreateView installs the MealAdapter that the observers cast to.
 */
package ru.raltenor.schoolmeals.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import ru.raltenor.maps.utils.CurrencyUtils
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.dropTime
import ru.raltenor.schoolmeals.extension.isYesterday
import ru.raltenor.schoolmeals.extension.setDateOrGone
import ru.raltenor.schoolmeals.extension.setGoneIf
import ru.raltenor.schoolmeals.extension.setMapTextOrGone
import ru.raltenor.schoolmeals.service.model.Meal
import ru.raltenor.schoolmeals.ui.card2card.activity.Card2CardActivity
import ru.raltenor.schoolmeals.ui.component.DateTimeView
import ru.raltenor.schoolmeals.ui.component.ProgressViewInterface
import ru.raltenor.schoolmeals.ui.component.SpacingItemDecoration
import ru.raltenor.schoolmeals.ui.component.SwipeRefreshRecyclerInterface
import ru.raltenor.schoolmeals.viewmodel.MealViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class MealFragment : Fragment(), SwipeRefreshRecyclerInterface {
    private lateinit var userViewModel: UserViewModel
    private lateinit var mealViewModel: MealViewModel
    override lateinit var refreshLayout: SwipeRefreshLayout
    override lateinit var recyclerView: RecyclerView

    /**
     * Pairs a day (time of day dropped) with that day's meals, sorted by feed date; the array may
     * be empty.
     */
    private class MealDay(val date: Date, val meals: Array<Meal>)

    /**
     * Inner so it can reach userViewModel and the fragment's activity. It observes balance with
     * the fragment's view lifecycle, so the observer is removed when the view is destroyed. Every
     * holder created adds one more observer.
     */
    private inner class BalanceViewHolder(view: View) : RecyclerView.ViewHolder(view),
            ProgressViewInterface, LifecycleOwner {
        private val balanceText: TextView = view.findViewById(R.id.tvBalance)
        private val refillButton: MaterialButton = view.findViewById(R.id.refill)
        private val progressBar: View = view.findViewById(R.id.progressBar)

        init {
            userViewModel.balanceLiveData.observe(this@MealFragment.viewLifecycleOwner, Observer { setBalance(it) })
            refillButton.setOnClickListener { startActivity(Intent(activity, Card2CardActivity::class.java)) }
        }

        /**
         * Negative balances are coloured red_light; zero and above are green. A null balance
         * leaves the colour unchanged and is passed to setMapTextOrGone as is.
         */
        fun setBalance(balance: Double?) {
            balanceText.visibility = View.VISIBLE
            if (balance != null) {
                balanceText.setTextColor(balanceText.resources.getColor(if (balance >= 0) R.color.green else R.color.red_light))
            }
            balanceText.setMapTextOrGone(balance) {
                CurrencyUtils.getCurrShortName(activity, it, "RUR")
            }
        }

        /**
         * Supplies the progress bar as the view that ProgressViewInterface works with.
         */
        override fun getView(): View = progressBar
        override fun getLifecycle(): Lifecycle = this@MealFragment.lifecycle
    }

    private class MealDayViewHolder(view: View) : MealViewHolder(view) {
        private val dateView: DateTimeView = view.findViewById(R.id.dateView)
        private val mealText: TextView = view.findViewById(R.id.menuStolovoi)
        private val dividerTop: View = view.findViewById(R.id.dividerTop)
        private val emptyView: View = view.findViewById(R.id.empty)


        /**
         * Tapping the meal text opens MealDetailFragment with the day's epoch milliseconds as the
         * value. The top divider is hidden when the day is empty or its first meal is not complex.
         * The empty view shows only when there are no meals.
         */
        fun bindMealDay(date: Date, meals: Array<Meal>) {
            setMeals(meals)

            mealText.setOnClickListener {
                val params = ValueParams()
                params.value = date.time
                SecondaryActivity.start(mealText.context as Activity, MealDetailFragment::class.java, params, 0)
            }

            dateView.setDateOrGone(date)
            dividerTop.setGoneIf { meals.isNullOrEmpty() || !meals[0].isComplex }
            emptyView.setGoneIf { !meals.isNullOrEmpty() }
        }
    }


    inner class MealAdapter(meals: Array<Meal>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Setting meals rebuilds the day list from the current selection and settings.
         */
        var meals = meals
            set(value) {
                // Meals with a null orderDate are dropped, because a meal without an order date
                // cannot be placed on a day.
                val list = ArrayList<Meal>()
                for (meal in value)
                    if (meal.orderDate != null)
                        list.add(meal)
                val map = list.groupBy { it.orderDate }
                val retList = LinkedList<MealDay>()

                // The loop walks backwards one day at a time from selection.to and stops once
                // cal.time.isYesterday(from) holds. Both selection bounds must be non-null here.
                val cal = Calendar.getInstance()
                cal.time = userViewModel.selectionLiveData.value!!.to
                while (!cal.time.isYesterday(userViewModel.selectionLiveData.value!!.from)) {
                    val date: Date = cal.time.dropTime()
                    // A day picks up meals only when an orderDate equals that day's dropTime()
                    // value exactly.
                    val dayMeals = map[date]?.sortedBy { it.feedDate }?.toTypedArray() ?: emptyArray()
                    // An empty day is kept only while settings is true, so settings must already
                    // hold a value.
                    if (!dayMeals.isNullOrEmpty() || mealViewModel.settings.value!!)
                        retList.add(MealDay(date, dayMeals))
                    cal.add(Calendar.DAY_OF_MONTH, -1)
                }
                // days is replaced before notifyDataSetChanged so the adapter counts the new list.
                days = retList

                notifyDataSetChanged()

                field = value
            }

        private var days: List<MealDay> = emptyList()
        private val balanceViewType = 0
        private val dayViewType = 1

        override fun getItemCount(): Int {
            // One extra row for the balance card at position 0, which is why day cards read
            // days[position - 1].
            return days.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) balanceViewType else dayViewType
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position:Int) {
            // Only day holders are bound; the balance holder updates itself through its LiveData
            // observer.
            if (holder is MealViewHolder) {
                val holder = holder as MealDayViewHolder
                val item = days[position - 1]
                holder.bindMealDay(item.date, item.meals)
            }
        }

        /**
         * Re-assigning the same array re-runs the setter, so grouping is redone with the current
         * selection and settings.
         */
        fun refresh() {
            meals = meals
        }

        /**
         * Both view types inflate with the fragment's layoutInflater; any other type throws.
         */
        override fun onCreateViewHolder(parent:ViewGroup, viewType:Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            when (viewType) {
                dayViewType -> {
                    val view = layoutInflater.inflate(R.layout.item_meal_day, parent, false)
                    viewHolder = MealDayViewHolder(view)
                }
                balanceViewType -> {
                    val view = layoutInflater.inflate(R.layout.item_balance, parent, false)
                    viewHolder = BalanceViewHolder(view)
                }
                else -> throw RuntimeException()
            }
            return viewHolder
        }
    }

    /**
     * Assumes onCreateView has already installed a MealAdapter.
     */
    private fun updateAdapter(meals: Array<Meal>) {
        (recyclerView.adapter as MealAdapter).meals = meals
    }

    /**
     * userViewModel is scoped to the activity, so it is shared with its other fragments;
     * mealViewModel belongs to this fragment alone. A settings change refreshes the list through
     * the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            userViewModel = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
            mealViewModel = ViewModelProviders.of(this@MealFragment).get(MealViewModel::class.java)

            mealViewModel.settings.observe(this@MealFragment, Observer { (recyclerView.adapter as MealAdapter).refresh() })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_meal, container, false)

        refreshLayout = view.findViewById(R.id.refreshLayout)
        // Pull-to-refresh asks the user view model to sync.
        refreshLayout.setOnRefreshListener { userViewModel.syncIfStale() }
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.green), resources.getColor(R.color.orange))

        recyclerView = view.findViewById(R.id.recyclerView)

        val margin = resources.getDimensionPixelOffset(R.dimen.offset_8)
        recyclerView.addItemDecoration(SpacingItemDecoration(margin))

        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = MealAdapter(emptyArray())
        // The meal LiveData depends on the selection; null emissions are ignored, so the list
        // keeps its last data.
        mealViewModel.getMealLiveData(userViewModel.selectionLiveData).observe(viewLifecycleOwner, Observer { if (it != null) updateAdapter(it) })

        val tvEmpty = view.findViewById<View>(R.id.tvEmpty)
        // The condition is true when any day card exists besides the balance card, or while
        // refreshing.
        observeProgressOnRecycler(viewLifecycleOwner, 101, tvEmpty) {
            recyclerView.adapter?.itemCount != 1 || isRefreshing
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments, so the fragment carries no bundle.
         */
        fun newInstance(): MealFragment {
            return MealFragment()
        }
    }
}
