/*
 * Finds the TextView with id button in the item view and stores it on the add-preset holder.
 * Unbind sets the field back to null.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.TextView
import bindingutils.ViewFinder
import butterknife.Unbinder
import io.zaltalia.rdr2map.R

class `CategoryAdapter$AddPresetViewHolder_ViewBinding`(
  target: CategoryAdapter.AddPresetViewHolder,
  source: View,
) : Unbinder {
  var target: CategoryAdapter.AddPresetViewHolder? = target

  init {
    target.button = ViewFinder.findViewAsType(source, R.id.button, "field 'button'", TextView::class.java)
  }

  /**
   * Target is cleared on the first call, so a second unbind throws IllegalStateException.
   */
  override fun unbind() {
    target?.also {
      target=null
      it.button=null
    } ?: throw IllegalStateException("Bindings already cleared.")
  }
}
