/*
 * Lets the user tick operation types in a dialog and hands the chosen set back to the parent
 * fragment. The starting selection arrives as a serialized FilterTypes in the arguments and is
 * copied onto the checkboxes when the view is inflated. Taps toggle the boxes; apply reads their
 * state into a new FilterTypes, passes it to the parent's OnResultReceiver and dismisses. The
 * dialog must be shown from a fragment that implements that interface.
 */
package ru.raltenor.schoolmeals.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView

import androidx.fragment.app.DialogFragment

import java.io.Serializable

import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.ResourceIds

class OperTypeFilterDialog : DialogFragment(), View.OnClickListener {
    fun interface OnResultReceiver {
        fun onFilterTypesSelected(filter: FilterTypes)
    }

    class FilterTypes: Serializable {
        var educChecked: Boolean = false
        var foodChecked: Boolean = false
        var incomeChecked: Boolean = false

        /**
         * Maps the flags to codes in fixed order; with food and income checked the result is
         * [FOOD, INCOME], with none it is empty.
         */
        fun getSelectedTypes(): ArrayList<String> {
            val res = arrayListOf<String>()
            if (educChecked) res.add("EDUC")
            if (foodChecked) res.add("FOOD")
            if (incomeChecked) res.add("INCOME")

            return res
        }
    }

    companion object {
        /**
         * A null selection is stored as is, and onCreateView then leaves the boxes as the layout
         * defines them.
         */
        fun newInstance(filterTypes: FilterTypes?) = OperTypeFilterDialog().apply {
            val b = Bundle()
            b.putSerializable("structure_entity", filterTypes)
            this.arguments = b
        }
    }

    private fun collectFilterTypes() : FilterTypes {
        val res = FilterTypes()
        res.educChecked = requireView().findViewById<CheckedTextView>(ResourceIds.educCheckText).isChecked
        res.foodChecked = requireView().findViewById<CheckedTextView>(ResourceIds.foodCheckText).isChecked
        res.incomeChecked = requireView().findViewById<CheckedTextView>(ResourceIds.incomeCheckText).isChecked

        return res
    }

    protected fun setupApplyButton() {
        isCancelable = true

        requireView().findViewById<Button>(ResourceIds.apply_button).setOnClickListener {
            (parentFragment as OnResultReceiver).onFilterTypesSelected(collectFilterTypes())
            dismiss()
        }
    }

    /**
     * CheckedTextView does not toggle on click by itself, so this listener flips it.
     */
    override fun onClick(v: View?) {
        val click = v as CheckedTextView
        click.isChecked = !click.isChecked
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val initialSelectionToRestore: FilterTypes? = arguments?.getSerializable("structure_entity") as FilterTypes?

        return inflater.inflate(R.layout.dialog_oper_filter, container, false).apply {
            initialSelectionToRestore?.let {
                this.findViewById<CheckedTextView>(ResourceIds.educCheckText).isChecked = it.educChecked
                this.findViewById<CheckedTextView>(ResourceIds.foodCheckText).isChecked = it.foodChecked
                this.findViewById<CheckedTextView>(ResourceIds.incomeCheckText).isChecked = it.incomeChecked
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val width = resources.getDimensionPixelSize(R.dimen.popup_width)
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Done in onResume, once the dialog window exists.
        dialog?.window?.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run here, since requireView throws before the view exists.
        setupApplyButton()

        view.findViewById<CheckedTextView>(ResourceIds.educCheckText).setOnClickListener(this)
        view.findViewById<CheckedTextView>(ResourceIds.foodCheckText).setOnClickListener(this)
        view.findViewById<CheckedTextView>(ResourceIds.incomeCheckText).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
