/*
 * Shows the canteen menu for one day for the selected child. The day is passed as epoch
 * milliseconds in the fragment arguments and shown in the action bar title. The menu comes from a
 * fragment-scoped view model keyed by child id and date, and its rows are drawn by MealViewHolder.
 */
package ru.raltenor.schoolmeals.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import java.util.Date
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.formatAsDMMMMYYYY
import ru.raltenor.schoolmeals.extension.setGoneIf
import ru.raltenor.schoolmeals.viewmodel.MenuViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel

/**
 * Меню столовой на день выбранного ребёнка (data/menu)
 */
class MealDetailFragment : Fragment() {

    companion object {
        private const val DATE = "date"

        @JvmStatic
        fun newInstance(params: ValueParams) = MealDetailFragment().apply {
            // The date travels as a long millisecond value so it survives fragment re-creation.
            arguments = Bundle().apply { putLong(DATE, params.value) }
        }
    }

    private val userViewModel by activityViewModels<UserViewModel>()
    private val menuViewModel by viewModels<MenuViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_meal_detail, container, false)
        // requireArguments throws if the fragment was created without newInstance.
        val date = Date(requireArguments().getLong(DATE))
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.menu_dnya) + " " + date.formatAsDMMMMYYYY()
        val holder = MealViewHolder(view)
        // The child is read once from the current selection. With no child selected nothing is
        // observed, and the layout keeps its initial state.
        val child = userViewModel.selectionLiveData.value?.child
        if (child != null) {
            menuViewModel.getMenu(child.id, date).observe(viewLifecycleOwner, Observer { menu ->
                holder.setMeals(menu?.toTypedArray() ?: emptyArray())
                // tvEmpty is hidden whenever the menu has at least one item.
                view.findViewById<View>(R.id.tvEmpty).setGoneIf { !menu.isNullOrEmpty() }
            })
        }
        return view
    }
}
