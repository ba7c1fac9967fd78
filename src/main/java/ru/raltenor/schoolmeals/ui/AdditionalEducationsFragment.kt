/*
 * Shows an additional-education history list in a swipe-refresh recycler. onCreate builds the view
 * models and the adapter, then observes a history LiveData built from the user view model's
 * selection and balance. Each non-null emission goes into the adapter. onCreateView inflates the
 * layout, wires pull-to-refresh to a user sync, attaches the adapter and passes an empty-view
 * condition to the interface helper. It relies on fields set in onCreate, so that call order
 * matters.
 */
package ru.raltenor.schoolmeals.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.service.model.EducHistoryListItemModel
import ru.raltenor.schoolmeals.ui.adapters.AdditionalEducationAdapter
import ru.raltenor.schoolmeals.ui.card2card.activity.Card2CardActivity
import ru.raltenor.schoolmeals.ui.component.SpacingItemDecoration
import ru.raltenor.schoolmeals.ui.component.SwipeRefreshRecyclerInterface
import ru.raltenor.schoolmeals.viewmodel.AdditionalEducationViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

class AdditionalEducationsFragment : Fragment(), SwipeRefreshRecyclerInterface {
    lateinit var userViewModel: UserViewModel
    lateinit var additionalEducationViewModel: AdditionalEducationViewModel
    /**
     * Required by SwipeRefreshRecyclerInterface and assigned in onCreateView.
     */
    override lateinit var recyclerView: RecyclerView
    override lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerAdapter: AdditionalEducationAdapter


    companion object Factory {
        fun create(): AdditionalEducationsFragment = AdditionalEducationsFragment()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup runs only while attached to an activity. The user view model comes from the
        // activity scope, so it is shared across that activity, while the education view model is
        // scoped to this fragment.
        activity?.let {
            userViewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
            additionalEducationViewModel =
                ViewModelProviders.of(this).get(AdditionalEducationViewModel::class.java)
            // The adapter's callback opens Card2CardActivity.
            recyclerAdapter = AdditionalEducationAdapter {
                startActivity(Intent(activity, Card2CardActivity::class.java))
            }
            val selection =
                userViewModel.selectionLiveData
            val liveData =
                additionalEducationViewModel.getEducationHistory(selection, userViewModel.balanceLiveData)
            // Uses this fragment as lifecycle owner; a null list is skipped, so the adapter keeps
            // its previous items.
            liveData.observe(
                this,
                Observer<List<EducHistoryListItemModel>> { historyItems ->
                    historyItems?.let { items ->
                        recyclerAdapter.updateHistory(items)
                    }
                })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_meal, container, false)
        val tvEmpty = view.findViewById<TextView>(R.id.tvEmpty)
        // Replaces the reused layout's empty text with this screen's message.
        tvEmpty.text = getString(R.string.net_dannih_o_zaniatiiah)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        // A pull only calls syncIfStale on the shared user view model.
        refreshLayout.setOnRefreshListener {
            userViewModel.syncIfStale()
        }
        refreshLayout.setColorSchemeColors(
            resources.getColor(R.color.green),
            resources.getColor(R.color.orange)
        )
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.offset_8)))
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = recyclerAdapter
        val tvEmptyV = view.findViewById<View>(R.id.tvEmpty)

        // The lambda returns false only when an adapter holds exactly one item and no refresh is
        // running. With itemCount 1 and no refresh it gives false; itemCount 0 or 3, or a missing
        // adapter, gives true.
        observeProgressWithEmptyView(this, 112L, tvEmptyV) {
            val adapterSize = recyclerView.adapter?.let {
                it.itemCount != 1
            } ?: true
            adapterSize || isRefreshing
        }
        return view
    }
}
