/*
 * Shows push notification history in a RecyclerView as one row per history group, each row holding
 * a date and that group's messages. setHistory replaces the whole list and rebinds every row. Each
 * bind clears the row's container and inflates a divider and an entry view per message. Entry
 * views reuse the operation history layouts, with the amount and its hint hidden and the icon
 * chosen from the message title.
 */
package ru.raltenor.schoolmeals.ui.adapters

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.setGone
import ru.raltenor.schoolmeals.extension.setGoneIf
import ru.raltenor.schoolmeals.extension.setTextOrGone
import ru.raltenor.schoolmeals.extension.setTimeWithSecondsOrGone
import ru.raltenor.schoolmeals.service.model.PushHistoryListItemModel
import ru.raltenor.schoolmeals.ui.component.DateTimeView

class PushHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val history = ArrayList<PushHistoryListItemModel>()

    init {
        // Stable ids here are positions, so an id follows the index rather than the content of the
        // group.
        setHasStableIds(true)
    }

    fun setHistory(history: List<PushHistoryListItemModel>) {
        this.history.clear()
        this.history.addAll(history)
        // Rebinds every row, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    override fun getItemCount() = history.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HistoryViewHolder).setHistory(history[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_educ_history, parent, false)
        return HistoryViewHolder(v)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class HistoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val dateView = itemView.findViewById<DateTimeView>(R.id.dateView)
        private val emptyContainer: ViewGroup = itemView.findViewById(R.id.empty)
        private val container = itemView.findViewById<ViewGroup>(R.id.container)
        private val typeMapper = HistoryIconProvider(itemView.context)

        fun setHistory(historyModel: PushHistoryListItemModel) {
            historyModel.date?.let { dateView.setDate(it) }
            // Cleared first because a recycled holder still holds the previous group's views;
            // without it, messages would pile up across binds.
            container.removeAllViews()
            // The predicate is true when the group has at least one message, so the empty
            // placeholder is tied to a null or empty list.
            emptyContainer.setGoneIf { !historyModel.entityList.isNullOrEmpty() }
            val ctx = itemView.context
            historyModel.entityList?.forEach {
                val inflater = LayoutInflater.from(ctx)
                // A divider with a bottom margin of offset_16 comes before each message, so a
                // group of three messages yields six children.
                inflater.inflate(R.layout.item_divider, container, false).let { divider ->
                    val layoutParam = divider.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParam.bottomMargin = ctx.resources.getDimensionPixelOffset(R.dimen.offset_16)
                    container.addView(divider)
                }
                inflater.inflate(R.layout.item_educ_history_inside, container, false).let { entityItem ->
                    entityItem.name.setTextColor(ctx.resources.getColor(R.color.blue))

                    entityItem.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.resources.getDimensionPixelSize(
                            R.dimen.text_24).toFloat())

                    entityItem.typeIcon.isVisible = true
                    // The icon is picked from the title text through HistoryIconProvider, not from
                    // a type field as in operation history.
                    entityItem.typeIcon.setImageDrawable(typeMapper.getTitleIcon(it.title))

                    entityItem.name.setTextOrGone(it.title)
                    entityItem.name.setPadding(0, 0, 0, 0)

                    entityItem.time.setTimeWithSecondsOrGone(it.dateConverted)

                    // Push entries carry no sum, so the amount and its hint are hidden in the
                    // shared entry layout.
                    entityItem.amount.setGone()
                    entityItem.sumHint.setGone()

                    // The message type fills the title slot and the message body fills the
                    // subtitle slot.
                    entityItem.secondaryTitle.setTextOrGone(it.messageType)
                    entityItem.secondarySubtitle.setTextOrGone(it.message)
                    container.addView(entityItem)
                }
            }
        }
    }
}
