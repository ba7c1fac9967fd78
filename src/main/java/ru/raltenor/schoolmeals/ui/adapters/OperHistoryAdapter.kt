/*
 * Shows an operations history list in a RecyclerView where position 0 is a balance header and
 * every later position is one history group. setHistory replaces the whole list, and the list's
 * first element supplies the balance while the rest supply history groups, so the caller must put
 * the balance item first. Each bind of a history row inflates one divider plus one entry view per
 * entity into its container. The balance row starts progress observation against the hosting
 * lifecycle when it is created and forwards taps on its refill button to topUpCallback.
 */
package ru.raltenor.schoolmeals.ui.adapters

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import ru.raltenor.maps.utils.CurrencyUtils
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.formatAsDDMMYYYY
import ru.raltenor.schoolmeals.extension.setGoneIf
import ru.raltenor.schoolmeals.extension.setMapTextOrGone
import ru.raltenor.schoolmeals.extension.setTextOrGone
import ru.raltenor.schoolmeals.extension.setTimeWithSecondsOrGone
import ru.raltenor.schoolmeals.service.model.OperHistoryListItemModel
import ru.raltenor.schoolmeals.ui.component.DateTimeView
import ru.raltenor.schoolmeals.ui.component.ProgressViewInterface
import ru.raltenor.utils.format.AmountUtils

class OperHistoryAdapter(
        val topUpCallback: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both row kinds read from this one list; index 0 is read only as the balance.
     */
    private val history = ArrayList<OperHistoryListItemModel>()

    init {
        setHasStableIds(true)
    }

    fun setHistory(history: List<OperHistoryListItemModel>) {
        this.history.clear()
        this.history.addAll(history)
        notifyDataSetChanged()
    }

    override fun getItemCount() = history.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts match the created holder only as long as getItemViewType and
        // onCreateViewHolder agree on 0 for balance and 1 for history.
        if (getItemViewType(position) == 0) {
            (holder as BalanceViewHolder).setBalance(history[position])
        } else if (getItemViewType(position) ==1) {
            (holder as HistoryViewHolder).setHistory(history[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 inflates the balance layout; any other type falls through to the history layout.
        if(viewType == 0){
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_balance, parent, false)
            return BalanceViewHolder(v)
        }

        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_educ_history, parent, false)
        return HistoryViewHolder(v)
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, e.g. the balance row is always id 0 and the third history group id
        // 3; the full list replacement in setHistory keeps ids and rows in step.
        return position.toLong()
    }

    // The first row shows the balance, all others show history entries
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    inner class HistoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val dateView = itemView.findViewById<DateTimeView>(R.id.dateView)
        private val emptyContainer: ViewGroup = itemView.findViewById(R.id.empty)
        private val container = itemView.findViewById<ViewGroup>(R.id.container)
        /**
         * Created once per holder and reused across binds to map an entity type to an icon and a
         * label.
         */
        private val typeMapper = HistoryIconProvider(itemView.context)

        fun setHistory(historyModel: OperHistoryListItemModel) {
            historyModel.date?.let { dateView.setDate(it) }
            // A recycled holder still holds the previous group's child views, so they are removed
            // first; without this, entries would pile up across binds.
            container.removeAllViews()
            // The predicate is true when the list has at least one entity, so the empty
            // placeholder is tied to a null or empty list.
            emptyContainer.setGoneIf { !historyModel.entityList.isNullOrEmpty() }
            val ctx = itemView.context
            historyModel.entityList?.forEach { entity ->
                val inflater = LayoutInflater.from(ctx)
                // Each entity gets its own divider with a bottom margin of offset_16 before its
                // entry view, so a group of n entities adds 2n children.
                inflater.inflate(R.layout.item_divider, container, false).let {
                    (it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                            ctx.resources.getDimensionPixelOffset(R.dimen.offset_16)
                    container.addView(it)
                }
                inflater.inflate(R.layout.item_educ_history_inside, container, false).let {

                    it.name.setTextColor(ctx.resources.getColor(R.color.blue))
                    it.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.resources.getDimensionPixelSize(
                            R.dimen.text_24).toFloat())
                    it.typeIcon.isVisible = true
                    it.typeIcon.setImageDrawable(typeMapper.getTypeIcon(entity.type))
                    it.name.setTextOrGone(entity.title)
                    it.name.setPadding(0, 0, 0, 0)
                    it.time.setTimeWithSecondsOrGone(entity.dateConverted)
                    // Refunds show the refund text with the return operation's date in green
                    // instead of the type label used for other operations.
                    if (entity.isReturn) {
                        it.secondarySubtitle.text = ctx.getString(
                                R.string.refund,
                                entity.retDirOperDateConverted?.formatAsDDMMYYYY()
                        )
                        it.secondarySubtitle.setTextColor(
                                ctx.resources.getColor(R.color.green)
                        )
                    } else {
                        it.secondarySubtitle.setTextOrGone(typeMapper.getTypeName(entity.type))
                        it.secondarySubtitle.setTextColor(
                                ctx.resources.getColor(R.color.black_75)
                        )
                    }
                    it.secondaryTitle.setTextOrGone(entity.text)
                    it.amount.setTextColor(ctx.resources.getColor(R.color.blue))
                    it.amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.resources.getDimensionPixelSize(
                            R.dimen.text_24).toFloat())


                    // The amount is formatted by AmountUtils with the row's context before it is
                    // set.
                    it.amount.setTextOrGone(AmountUtils.formatAmount(ctx, entity.amount))
                    container.addView(it)
                }
            }
        }
    }
    private inner class BalanceViewHolder(v: View) :  androidx.recyclerview.widget.RecyclerView.ViewHolder(v), ProgressViewInterface {
        override fun getView(): View = itemView.findViewById<View>(R.id.progressBar)
        private val balanceView = itemView.findViewById<TextView>(R.id.tvBalance)
        private val refillButton = itemView.findViewById<Button>(R.id.refill)

        init {
            // The row's context must be a LifecycleOwner, otherwise this cast throws
            // ClassCastException when the holder is created; observation starts once per holder,
            // not on each bind.
            this.attach(itemView.context as LifecycleOwner, 107L)
            refillButton.setOnClickListener {
                topUpCallback.invoke()
            }
        }
        fun attach(owner: LifecycleOwner, intervalMillis: Long) {
            this.observeProgress(owner, intervalMillis)
        }
        fun setBalance(model: OperHistoryListItemModel) {
            val balance = model.balance
                // A zero or positive balance is shown in green and a negative one in red_light,
                // e.g. 0 is green and -1 is red.
                balanceView.setTextColor(balanceView.resources.getColor(if (balance >= 0) R.color.green else R.color.red_light))

            // The balance text goes through a mapper that asks CurrencyUtils for a short name
            // using the fixed currency code RUR.
            balanceView.setMapTextOrGone(model.balance) { CurrencyUtils.getCurrShortName(itemView.context, it, "RUR") }
        }

        /**
         * These overrides only delegate to the ProgressViewInterface defaults.
         */
        override fun onStartProgress() {
           super.onStartProgress()
        }

        override fun onStopProgress() {
            super.onStopProgress()
        }

        override fun setRefreshing(isVisible: Boolean) {
            super.setRefreshing(isVisible)
        }
    }
}
