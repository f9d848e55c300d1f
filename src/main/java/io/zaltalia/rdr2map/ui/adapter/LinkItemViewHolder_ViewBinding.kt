/*
 * Fills the link holder's title and description TextViews by id from the item view during
 * construction. Unbind drops both fields and the target, and a repeat unbind throws.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.TextView
import bindingutils.ViewFinder
import butterknife.Unbinder
import io.zaltalia.rdr2map.R

open class `CategoryAdapter$LinkItemViewHolder_ViewBinding`(
  target: CategoryAdapter.LinkItemViewHolder,
  source: View,
) : Unbinder {
  /**
   * Nullable so that unbind can mark the binding as cleared.
   */
  var target: CategoryAdapter.LinkItemViewHolder? = target

  init {
    target.title = ViewFinder.findViewAsType(source, R.id.title, "field 'title'", TextView::class.java)
    target.description = ViewFinder.findViewAsType(source, R.id.description, "field 'description'", TextView::class.java)
  }

  override fun unbind() {
    target?.also {
      target=null
      it.title=null
      it.description=null
    } ?: throw IllegalStateException("Bindings already cleared.")
  }
}
