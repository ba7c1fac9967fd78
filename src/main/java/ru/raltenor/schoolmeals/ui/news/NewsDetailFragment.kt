/*
 * Shows one news item whose id travels in the fragment arguments: newInstance stores it under
 * "NEWS_ID_PARAM", and reloadNews reads it back and asks NewsViewModel to load the details.
 * Loading runs when the view is created and again on each pull-to-refresh. The newsDetail observer
 * fills the date, title and text, then sets the application-wide news-read flag. The binding
 * exists only between onCreateView and onDestroyView, and every view access goes through
 * requireBinding.
 */
package ru.raltenor.schoolmeals.ui.news

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.SchoolMealsApp
import ru.raltenor.schoolmeals.binding.NewsDetailBinding
import ru.raltenor.schoolmeals.extension.formatAsDDMMYYYY
import ru.raltenor.schoolmeals.extension.getDateTimeFormat
import ru.raltenor.schoolmeals.extension.parseDate
import ru.raltenor.schoolmeals.ui.SecondaryActivity
import ru.raltenor.schoolmeals.ui.component.SwipeRefreshInterface

class NewsDetailFragment : Fragment(), SwipeRefreshInterface {

    private val viewModel: NewsViewModel by viewModels()
    /**
     * Reads through requireBinding, so touching it outside the view lifetime throws.
     */
    override val refreshLayout: SwipeRefreshLayout get() = requireBinding().refreshLayout
    private var binding: NewsDetailBinding? = null
    /**
     * Throws NullPointerException before onCreateView or after onDestroyView, when binding is
     * null.
     */
    private fun requireBinding() = binding!!

    companion object {
        @JvmStatic
        fun newInstance(params: NewsDetailParams): NewsDetailFragment {
            val fragment = NewsDetailFragment()

            val bundle = Bundle()
            // A null newsId throws here, when the fragment is built, not later when the id is
            // read.
            bundle.putInt("NEWS_ID_PARAM", params.newsId!!)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Passes false for attachToParent because the fragment manager attaches the returned root
        // itself.
        binding = NewsDetailBinding.inflate(inflater, container, false)

        val toolbar: Toolbar = requireBinding().toolBar
        (activity as SecondaryActivity).setupToolbar()
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).setTitle(R.string.novosti)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        observeProgress(this, 117L)

        // Загрузка детальной информации новости
        reloadNews()

        // Uses viewLifecycleOwner, so updates stop when the view and its binding are released.
        viewModel.newsDetail.observe(viewLifecycleOwner, Observer {
            // parseDate can yield null, and then the date text is set to null.
            val dt = it.published.parseDate(getDateTimeFormat())
            requireBinding().date.text = dt?.formatAsDDMMYYYY()
            // Title and text are rendered as HTML in legacy mode, so markup in the server strings
            // is shown as formatting.
            requireBinding().newsTitle.text = HtmlCompat.fromHtml(it.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
            requireBinding().newsText.text = HtmlCompat.fromHtml(it.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Makes links in the rendered HTML respond to taps.
            requireBinding().newsText.movementMethod = LinkMovementMethod.getInstance()

            (requireActivity().application as SchoolMealsApp).setNewsRead(true)
        })

        requireBinding().refreshLayout.setOnRefreshListener {
            reloadNews()
        }

        return requireBinding().root
    }

    private fun reloadNews() {
        // getInt returns 0 if the key is absent, and that id would then be requested.
        val id: Int = requireArguments().getInt("NEWS_ID_PARAM")
        viewModel.loadNewsDetail(id)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
