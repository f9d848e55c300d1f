/*
 * Binds InfoViewHolder's title as a TextView and its button as a plain View from the source view,
 * then on a single unbind clears both fields through reflection. A second unbind throws
 * IllegalStateException.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.TextView

import annotation.UiThread

import binding.ViewUtils

import butterknife.Unbinder

import io.zaltalia.rdr2map.R

class `CategoryProgressAdapter$InfoViewHolder_ViewBinding` @UiThread constructor(
  target: CategoryProgressAdapter.InfoViewHolder,
  source: View
) : Unbinder {
  private var target: CategoryProgressAdapter.InfoViewHolder? = target

  init {
    this.target = target
    target.title = ViewUtils.findRequiredViewAsType(
  			source, R.id.track_category_title,
  			"field 'title'", TextView::class.java)
    // The button is looked up without a type check because the holder only needs it as a View for
    // the click listener.
    target.button = ViewUtils.findRequiredView(
      				source, R.id.track_category,
      				"field 'button'")
  }

  override fun unbind() {
    val target = this.target
    // A second call finds target already null and throws.
    if(target == null) throw IllegalStateException("Bindings already cleared.")
    this.target = null
    // lateinit properties cannot be set to null from Kotlin, so their public backing fields are cleared directly
    clearField(target, "title")
    clearField(target, "button")
  }

  private fun clearField(target: Any, name: String) {
    // The field name must match the holder property exactly, or getField throws
    // NoSuchFieldException.
    target.javaClass.getField(name).set(target, null)
  }
}
