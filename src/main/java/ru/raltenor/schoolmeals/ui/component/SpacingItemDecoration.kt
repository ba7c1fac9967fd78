/*
 * Adds spacing pixels above the first item and below the last item of a RecyclerView and no offset
 * elsewhere, so the gap appears only at the list's ends.
 */
package ru.raltenor.schoolmeals.ui.component

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.adapter != null) {
            val position = parent.getChildAdapterPosition(view)
            // The first position is checked first, so a list with one item gets only the top gap.
            // Every other position has its offsets reset to zero.
            if (position == 0) {
                outRect.set(0, spacing, 0, 0)
            } else if (position == parent.adapter!!.itemCount - 1) {
                outRect.set(0, 0, 0, spacing)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }
}
