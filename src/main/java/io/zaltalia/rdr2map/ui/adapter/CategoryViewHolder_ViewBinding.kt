/*
 * Looks up the title, icon and location-count views in the item view when constructed and stores
 * them on the category holder. Unbind clears all three fields and the target reference.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import bindingutils.ViewFinder
import butterknife.Unbinder
import io.zaltalia.rdr2map.R

class `CategoryAdapter$CategoryViewHolder_ViewBinding`(
  target: CategoryAdapter.CategoryViewHolder,
  source: View,
) : Unbinder {
  var target: CategoryAdapter.CategoryViewHolder? = target

  init {
    target.title = ViewFinder.findViewAsType(source, R.id.title, "field 'title'", TextView::class.java)
    target.icon = ViewFinder.findViewAsType(source, R.id.icon, "field 'icon'", ImageView::class.java)
    target.locationCount = ViewFinder.findViewAsType(source, R.id.location_count, "field 'locationCount'", TextView::class.java)
  }

  override fun unbind() {
    // Target is nulled before the fields are cleared, so a second call to unbind reaches the throw
    // instead of touching the holder again.
    target?.also {
      target=null
      it.title=null
      it.icon=null
      it.locationCount=null
    } ?: throw IllegalStateException("Bindings already cleared.")
  }
}
