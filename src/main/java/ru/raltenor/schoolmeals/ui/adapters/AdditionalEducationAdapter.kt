/*
 * Shows an additional-education account in a RecyclerView as a balance header row followed by one
 * card per history item. updateHistory replaces the adapter's own copy of the list and forces a
 * full rebind. Position 0 always binds the first list element as a balance row, and every later
 * position binds its element as a history card. Each card inflates its entities into a container
 * at bind time. The balance row reports refill clicks through topUpCallback and exposes its
 * progress bar through ProgressViewInterface.
 */
package ru.raltenor.schoolmeals.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import ru.raltenor.maps.utils.CurrencyUtils
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.ResourceIds
import ru.raltenor.schoolmeals.extension.formatAsDDMMYYYY
import ru.raltenor.schoolmeals.extension.setGone
import ru.raltenor.schoolmeals.extension.setGoneIf
import ru.raltenor.schoolmeals.extension.setMapTextOrGone
import ru.raltenor.schoolmeals.extension.setTextOrGone
import ru.raltenor.schoolmeals.extension.setTimeWithSecondsOrGone
import ru.raltenor.schoolmeals.service.model.EducHistoryListItemModel
import ru.raltenor.schoolmeals.ui.component.DateTimeView
import ru.raltenor.schoolmeals.ui.component.ProgressViewInterface
import ru.raltenor.utils.format.AmountUtils

internal class AdditionalEducationAdapter(val topUpCallback: () -> Unit) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Adapter-owned list filled by copying elements in updateHistory, so adding to or removing from
   * the caller's list later does not change what is shown.
   */
  private var history: ArrayList<EducHistoryListItemModel> = ArrayList()

  init {
    // Ids come from getItemId, which returns the position, so an id names a slot rather than a
    // particular model.
    setHasStableIds(true)
  }

  fun updateHistory(history: List<EducHistoryListItemModel>) {
    this.history.clear()
    this.history.addAll(history)
    // A full rebind is used because ids are positions, so the same id can now hold different
    // content.
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return history.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (getItemViewType(position) == 0) {
      val holder1 = holder as BalanceViewHolder
      holder1.setBalance(history[position])
    } else if (getItemViewType(position) == 1) {
      val holder1 = holder as HistoryViewHolder
      holder1.setHistory(history[position])
    }
  }

  /**
   * Any view type other than 0 falls through to the history layout.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    if (viewType == 0) {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.item_balance, parent, false)
      return BalanceViewHolder(view)
    }

    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_educ_history, parent, false)
    return HistoryViewHolder(view)
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  /**
   * Only position 0 is the balance row. With 3 models, positions 1 and 2 become history cards, and
   * the first model's entityList is never drawn.
   */
  override fun getItemViewType(position: Int): Int {
    return if (position == 0) 0 else 1
  }

  inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val dateView: DateTimeView = view.findViewById(R.id.dateView)
    private val emptyContainer: ViewGroup = view.findViewById(R.id.empty)
    private val container: ViewGroup = view.findViewById(R.id.container)

    fun setHistory(historyModel: EducHistoryListItemModel) {
      // The date is set only when present, so a null date leaves the view's current date
      // untouched.
      historyModel.date?.apply {
        dateView.setDate(this)
      }

      // Recycled holders still contain the rows from their previous binding, so the container is
      // emptied before rows are re-added.
      container.removeAllViews()
      // The empty placeholder is hidden whenever entityList has at least one entry.
      emptyContainer.setGoneIf { historyModel.entityList.isNullOrEmpty() == false }

      val context = itemView.context
      // Each entity adds two views: a divider with a bottom margin of offset_16, then the detail
      // row.
      historyModel.entityList?.forEach { entity ->
        var itemView = LayoutInflater.from(context)
          .inflate(R.layout.item_divider, container, false)
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
          context.resources.getDimensionPixelOffset(R.dimen.offset_16)
        container.addView(itemView)

        itemView = LayoutInflater.from(context)
          .inflate(R.layout.item_educ_history_inside, container, false)
        itemView.findViewById<TextView>(ResourceIds.name).setTextColor(context.resources.getColor(R.color.blue))
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel value already resolved by
        // getDimensionPixelSize is applied unchanged.
        itemView.findViewById<TextView>(ResourceIds.name).setTextSize(0, context.resources.getDimensionPixelSize(R.dimen.text_24).toFloat())
        itemView.findViewById<TextView>(ResourceIds.name).setTextOrGone(entity.uslName)
        itemView.findViewById<TextView>(ResourceIds.name).setPadding(0, 0, 0, 0)

        itemView.findViewById<DateTimeView>(ResourceIds.time).setTimeWithSecondsOrGone(entity.operDateConverted)

        itemView.findViewById<TextView>(ResourceIds.amount).setTextColor(context.resources.getColor(R.color.blue))
        itemView.findViewById<TextView>(ResourceIds.amount).setTextSize(0, context.resources.getDimensionPixelSize(R.dimen.text_24).toFloat())
        itemView.findViewById<TextView>(ResourceIds.amount).setTextOrGone(AmountUtils.formatAmount(context, entity.price))

        // The order date goes through formatAsDDMMYYYY into the history_date string, and a null
        // order date is passed as a null format argument.
        itemView.findViewById<TextView>(ResourceIds.secondaryTitle).setTextOrGone(
          context.getString(
            R.string.history_date,
            entity.orderDateConverted?.formatAsDDMMYYYY()
          )
        )
        itemView.findViewById<TextView>(ResourceIds.secondarySubtitle).setGone()

        container.addView(itemView)
      }
    }
  }

  private inner class BalanceViewHolder(view: View) : RecyclerView.ViewHolder(view),
    ProgressViewInterface {
    private val balanceText: TextView = view.findViewById(R.id.tvBalance)
    private val refillButton: Button = view.findViewById(R.id.refill)
    private var progressBar: View = view.findViewById(R.id.progressBar)

    init {
      // itemView.context must be a LifecycleOwner, or this cast throws ClassCastException when the
      // holder is created.
      observeProgress(itemView.context as LifecycleOwner, 107L)
      refillButton.setOnClickListener {
        topUpCallback()
      }
    }

    fun setBalance(model: EducHistoryListItemModel) {
      // Balance colour uses green for 0 or more and red_light below, so 0 shows green and -5 shows
      // red_light.
      model.balance.also { balance ->
        balanceText.setTextColor(balanceText.resources.getColor(if (balance >= 0) R.color.green else R.color.red_light))
        // The shown text is the balance mapped through CurrencyUtils.getCurrShortName with "RUR"
        // as the currency argument.
        balanceText.setMapTextOrGone(model.balance) {
          CurrencyUtils.getCurrShortName(itemView.context, it, "RUR")
        }
      }
    }

    /**
     * Hands the progress bar to ProgressViewInterface.
     */
    override fun getView() = progressBar
  }
}
