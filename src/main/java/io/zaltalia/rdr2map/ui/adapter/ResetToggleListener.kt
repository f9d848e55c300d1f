/*
 * Reacts to a ToggleButtonGroup of cycle buttons for one filter item. A check dispatches tag
 * filters that set every category of the item to the chosen cycle. A long press asks for
 * confirmation before resetting found-location progress for that cycle through MapActivity. Both
 * handlers map button1 to button6 onto cycles 1 to 6 and throw on any other id.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.view.ToggleButtonGroup
import app.store.AppStore
import app.store.FilterAction
import timber.log.Timber

class ResetToggleListener(
    private val filterItem: CategoryAdapter.FilterItem,
    private val adapter: CategoryAdapter,
    private val context: Context
) : ToggleButtonGroup.OnButtonCheckedListener {

    override fun onButtonLongPressed(buttonGroup: ToggleButtonGroup, checkedId: Int): Boolean {
        // Confirm dialog
        val cycle: Int = when (checkedId) {
            R.id.button1 -> 1
            R.id.button2 -> 2
            R.id.button3 -> 3
            R.id.button4 -> 4
            R.id.button5 -> 5
            R.id.button6 -> 6
            else -> throw IllegalStateException("Unknown toggle button with ID: $checkedId")
        }

        // Only the positive button resets progress. Cancel passes a null listener, so it just
        // closes the dialog.
        AlertDialog.Builder(context)
            .setTitle("Reset Progress for Cycle $cycle")
            .setMessage("This will reset your found locations for all Cycle $cycle locations")
            .setPositiveButton(
                "Reset Progress"
            ) { dialog, whichButton ->
                resetCycleProgress(context, cycle, dialog, whichButton)
            }
            .setNegativeButton(
                "Cancel", null
            )
            .show()

        return true
    }

    override fun onButtonChecked(buttonGroup: ToggleButtonGroup, checkedId: Int, isChecked: Boolean) {
        // Unchecking a button changes nothing, and only the newly checked button drives the
        // filter.
        if (!isChecked) {
            return
        }

        val cycle: Int = when (checkedId) {
            R.id.button1 -> 1
            R.id.button2 -> 2
            R.id.button3 -> 3
            R.id.button4 -> 4
            R.id.button5 -> 5
            R.id.button6 -> 6
            else -> throw IllegalStateException("Unknown toggle button with ID: $checkedId")
        }
        Timber.i("Checked: $cycle + $isChecked")

        // update state for all tags filters for this category to new cycle
        val updatedCategoryCycles = AppStore.store.state.mapState.tagFilters.toMutableMap()
        for (categoryId in filterItem.categoryIds) {
            Timber.d("Setting Category Tag Filter: $categoryId --> $cycle")
            updatedCategoryCycles[categoryId] = cycle
        }

        // The action carries both the full map and the category ids that were just changed.
        AppStore.store.dispatch(
            FilterAction.ApplyTagFilters(
                updatedCategoryCycles,
                filterItem.categoryIds
            )
        )

        // Refreshes all of the adapter's items once the action has been dispatched.
        adapter.notifyDataSetChanged()
    }

    private fun resetCycleProgress(context: Context, cycle: Int, dialog: DialogInterface, whichButton: Int) {
        (context as MapActivity).resetCategoryProgress(cycle)
    }
}
