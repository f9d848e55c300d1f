/*
 * Binds the remember-selection holder's SwitchMaterial with id switch_view when constructed.
 * Unbind clears that field and the target, so switchView is null afterwards and a second unbind
 * throws.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import bindingutils.ViewFinder
import butterknife.Unbinder
import com.google.android.material.switchmaterial.SwitchMaterial
import io.zaltalia.rdr2map.R

open class `CategoryAdapter$RememberSelectionViewHolder_ViewBinding`(
  target: CategoryAdapter.RememberSelectionViewHolder,
  source: View,
) : Unbinder {
  var target: CategoryAdapter.RememberSelectionViewHolder? = target

  init {
    target.switchView = ViewFinder.findViewAsType(source, R.id.switch_view, "field 'switchView'", SwitchMaterial::class.java)
  }

  override fun unbind() {
    target?.also {
      target=null
      it.switchView=null
    } ?: throw IllegalStateException("Bindings already cleared.")
  }
}
