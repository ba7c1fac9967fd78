/*
 * Shows news headlines in a RecyclerView, one row per NewsTitle, each with a reformatted date and
 * the title. The owner replaces the whole list through setNewsItems, after which every row is
 * rebound. Unread titles are drawn bold in the darker color and read ones in normal weight in the
 * lighter color. A tap on a row marks the stored item as viewed and passes its news id to the
 * ItemClickListener given at construction.
 */
package ru.raltenor.schoolmeals.ui.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.binding.NewsItemBinding as ItemNewsBinding
import ru.raltenor.schoolmeals.extension.formatAsDDMMYYYY
import ru.raltenor.schoolmeals.extension.getDateTimeFormat
import ru.raltenor.schoolmeals.extension.parseDate
import ru.raltenor.schoolmeals.service.model.news.NewsTitle

class NewsAdapter(private val itemClickListener: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the id of the tapped news item; the adapter itself does nothing else on a tap.
     */
    interface ItemClickListener {
        fun onNewsClick(newsId:Int)
    }

    /**
     * Adapter-owned copy of the list; setNewsItems refills it, so later changes to the caller's
     * list do not reach the rows.
     */
    private val _news = ArrayList<NewsTitle>()

    init {
        // Stable ids come from newsId in getItemId, so each newsId is expected to be unique within
        // the list.
        setHasStableIds(true)
    }

    fun setNewsItems(news : List<NewsTitle>) {
        this._news.clear()
        this._news.addAll(news)
        // Rebinds every row, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    override fun getItemCount() = _news.size

    override fun getItemId(position: Int): Long {
        return _news[position].newsId.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NewsViewHolder).bind(_news[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemNewsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NewsViewHolder(binding)
    }

    private inner class NewsViewHolder(private val binding: ItemNewsBinding) :
            RecyclerView.ViewHolder(binding.root) {
        private val secondaryTextColor = ContextCompat.getColor(itemView.context,
                R.color.black_54)
        private val primaryTextColor = ContextCompat.getColor(itemView.context,
                R.color.black_87)

        fun bind(news: NewsTitle) {
            // The date string is parsed with the pattern from getDateTimeFormat and printed again
            // in day-month-year form.
            binding.tvDate.text = news.date.parseDate(getDateTimeFormat())?.formatAsDDMMYYYY()!!

            binding.tvTitle.text = news.title
            if (news.isViewed) {
                binding.tvTitle.setTextColor(secondaryTextColor)
                binding.tvTitle.setTypeface(null, Typeface.NORMAL)
            } else {
                binding.tvTitle.setTextColor(primaryTextColor)
                binding.tvTitle.setTypeface(null, Typeface.BOLD)
            }
            // The listener updates the item at the holder's current adapterPosition, then reports
            // the bound item's id; the title's color and weight change only when the row is bound
            // again.
            itemView.setOnClickListener {
                _news[adapterPosition].isViewed = true
                itemClickListener.onNewsClick(news.newsId)
            }
        }
    }
}
