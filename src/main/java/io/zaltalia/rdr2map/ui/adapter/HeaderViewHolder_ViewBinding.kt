/*
 * Attaches the header holder's title TextView and its expand-button ImageView, both found by id in
 * the item view. Unbind clears both fields.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import bindingutils.ViewFinder
import butterknife.Unbinder
import io.zaltalia.rdr2map.R

open class `CategoryAdapter$HeaderViewHolder_ViewBinding`(
  target: CategoryAdapter.HeaderViewHolder,
  source: View,
) : Unbinder {
  var target: CategoryAdapter.HeaderViewHolder? = target

  init {
    target.title = ViewFinder.findViewAsType(source, R.id.title, "field 'title'", TextView::class.java)
    target.expandButton = ViewFinder.findViewAsType(source, R.id.expand_button, "field 'expandButton'", ImageView::class.java)
  }

  override fun unbind() {
    // Only the first unbind succeeds. Any later call finds target null and throws
    // IllegalStateException.
    target?.also {
      target=null
      it.title=null
      it.expandButton=null
    } ?: throw IllegalStateException("Bindings already cleared.")
  }
}
