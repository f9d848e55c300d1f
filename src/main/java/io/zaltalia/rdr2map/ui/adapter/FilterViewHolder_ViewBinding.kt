/*
 * Gives the filter holder its ToggleButtonGroup and the three MaterialButtons with ids
 * toggle_button_1 to toggle_button_3. Unbind releases all of them.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import bindingutils.ViewFinder
import butterknife.Unbinder
import com.google.android.material.button.MaterialButton
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.ui.view.ToggleButtonGroup

class `CategoryAdapter$FilterViewHolder_ViewBinding`(
  target: CategoryAdapter.FilterViewHolder,
  source: View,
) : Unbinder {
  var target: CategoryAdapter.FilterViewHolder? = target

  init {
    target.toggleGroup = ViewFinder.findViewAsType(source, R.id.toggle_group, "field 'toggleGroup'", ToggleButtonGroup::class.java)
    // The three buttons are collected in id order into one array, which is passed through
    // ViewFinder.nonNullViews before it is stored. Index 0 is therefore toggle_button_1.
    target.buttons = ViewFinder.nonNullViews(arrayOf<MaterialButton>(
        ViewFinder.findViewAsType(source, R.id.toggle_button_1, "field 'buttons'", MaterialButton::class.java),
        ViewFinder.findViewAsType(source, R.id.toggle_button_2, "field 'buttons'", MaterialButton::class.java),
        ViewFinder.findViewAsType(source, R.id.toggle_button_3, "field 'buttons'", MaterialButton::class.java)
    ))
  }

  override fun unbind() {
    // Unbinding twice throws, because target is already null after the first call.
    target?.also {
      target=null
      it.toggleGroup=null
      it.buttons=null
    } ?: throw IllegalStateException("Bindings already cleared.")
  }
}
