/*
 * Looks up CategoryViewHolder's title, icon, progress text and progress bar by id in the source
 * view, checks each one's type, and assigns them to the holder. unbind may run once: it drops the
 * holder reference, then nulls the four fields through reflection. A second unbind throws
 * IllegalStateException.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import annotation.UiThread

import binding.ViewUtils

import butterknife.Unbinder

import io.zaltalia.rdr2map.R

class `CategoryProgressAdapter$CategoryViewHolder_ViewBinding` @UiThread constructor(
  target: CategoryProgressAdapter.CategoryViewHolder,
  source: View
) : Unbinder {
  /**
   * Nullable so unbind can record that the bindings were already cleared.
   */
  private var target: CategoryProgressAdapter.CategoryViewHolder? = target

  init {
    this.target = target
    target.title = ViewUtils.findRequiredViewAsType(
  			source, R.id.category_title,
  			"field 'title'", TextView::class.java)
    target.icon = ViewUtils.findRequiredViewAsType(
  			source, R.id.category_icon,
  			"field 'icon'", ImageView::class.java)
    target.progress = ViewUtils.findRequiredViewAsType(
  			source, R.id.category_progress,
  			"field 'progress'", TextView::class.java)
    target.progressBar = ViewUtils.findRequiredViewAsType(
  			source, R.id.category_progress_bar,
  			"field 'progressBar'", ProgressBar::class.java)
  }

  override fun unbind() {
    val target = this.target
    // Guards against a second unbind once target has been set to null.
    if(target == null) throw IllegalStateException("Bindings already cleared.")
    this.target = null
    // lateinit properties cannot be set to null from Kotlin, so their public backing fields are cleared directly
    clearField(target, "title")
    clearField(target, "icon")
    clearField(target, "progress")
    clearField(target, "progressBar")
  }

  private fun clearField(target: Any, name: String) {
    // getField finds only public fields by exact name, so renaming a holder property makes this
    // throw NoSuchFieldException.
    target.javaClass.getField(name).set(target, null)
  }
}
