/*
 * Lists news titles in a RecyclerView fed by NewsViewModel.newsTitles. Loading starts in onCreate,
 * once per fragment instance, and repeats on pull-to-refresh. Because of this, a view rebuilt
 * after returning from the back stack shows the LiveData's latest value without loading again.
 * Tapping an item reaches onNewsClick through the adapter and opens NewsDetailFragment on the back
 * stack. The "read all" menu action updates the view model and sets the application-wide read
 * flag.
 */
package ru.raltenor.schoolmeals.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.SchoolMealsApp
import ru.raltenor.schoolmeals.extension.replaceMeWithBackStack
import ru.raltenor.schoolmeals.ui.SecondaryActivity
import ru.raltenor.schoolmeals.ui.adapters.NewsAdapter
import ru.raltenor.schoolmeals.ui.component.SpacingItemDecoration
import ru.raltenor.schoolmeals.ui.component.SwipeRefreshRecyclerInterface
import ru.raltenor.schoolmeals.util.BaseParams

class NewsListFragment : Fragment(), SwipeRefreshRecyclerInterface, NewsAdapter.ItemClickListener {

    companion object {
        @JvmStatic
        fun newInstance(params: BaseParams): NewsListFragment {
            // params is ignored; the fragment gets no arguments.
            return NewsListFragment()
        }
    }

    private val viewModel: NewsViewModel by viewModels()
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var recyclerView: RecyclerView
    override lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerAdapter: NewsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Runs here rather than in onCreateView, so recreating the view does not trigger a new
        // load.
        viewModel.loadAllNews()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.news_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_all_news, container, false)

        val toolbar: Toolbar = view.findViewById(R.id.toolBar)
        (activity as SecondaryActivity).setupToolbar()
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).setTitle(R.string.novosti)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        // Passes this fragment as the click listener, which routes taps to onNewsClick.
        recyclerAdapter = NewsAdapter(this)

        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { viewModel.loadAllNews() }
        // The same color is given twice, so the refresh spinner shows a single color.
        refreshLayout.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.green),
            ContextCompat.getColor(requireContext(), R.color.green)
        )

        recyclerView = view.findViewById(R.id.recyclerView)

        val space = resources.getDimensionPixelOffset(R.dimen.offset_8)
        // Spaces items by the offset_8 dimension, converted to whole pixels.
        recyclerView.addItemDecoration(SpacingItemDecoration(space))
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = recyclerAdapter

        val emptyView = view.findViewById<View>(R.id.tvEmpty)
        // The lambda is false only when an adapter is set, it holds zero items and no refresh is
        // running. For example, an empty list while refreshing gives true.
        observeProgressOnRecycler(viewLifecycleOwner, 116L, emptyView) {
            val adapter = recyclerView.adapter
            adapter == null || adapter.itemCount != 0 || isRefreshing
        }

        // Each emission hands the full list to the adapter.
        viewModel.newsTitles.observe(viewLifecycleOwner, Observer { news ->
            recyclerAdapter.setNewsItems(news)
        })

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.readAll -> {
                // Прочитать все новости
                viewModel.checkAllNewsAreRead()
                (requireActivity().application as SchoolMealsApp).setNewsRead(true)

                // Returning true marks the item as handled, so it is not passed on to other
                // handlers.
                return true
            }
        }
        // Every other item, including the home/up button, goes to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNewsClick(id: Int) {
        // Only the id is passed on; the detail screen loads the rest itself.
        val params = NewsDetailParams(newsId = id)
        // Adds the transaction to the back stack, so Back returns to this list.
        replaceMeWithBackStack(NewsDetailFragment.newInstance(params))
    }
}
