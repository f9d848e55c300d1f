/*
 * Binds the preset holder's title TextView from the view with id title and sets it back to null
 * when unbound. A second unbind throws IllegalStateException.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.TextView
import bindingutils.ViewFinder
import butterknife.Unbinder
import io.zaltalia.rdr2map.R

class `CategoryAdapter$PresetViewHolder_ViewBinding`(
  target: CategoryAdapter.PresetViewHolder,
  source: View,
) : Unbinder {
  var target: CategoryAdapter.PresetViewHolder? = target

  init {
    target.title = ViewFinder.findViewAsType(source, R.id.title, "field 'title'", TextView::class.java)
  }

  override fun unbind() {
    target?.also {
      target=null
      it.title=null
    } ?: throw IllegalStateException("Bindings already cleared.")
  }
}
