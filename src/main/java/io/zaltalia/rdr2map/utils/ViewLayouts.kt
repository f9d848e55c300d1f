/*
 * Changes a view's layout parameters in pixels, then calls requestLayout so the new size or margin
 * takes effect.
 */
package io.zaltalia.rdr2map.utils

import android.view.View
import android.view.ViewGroup

object ViewLayouts {
    fun setHeight(view: View, height: Int) {
        view.layoutParams.height = height
        view.requestLayout()
    }

    /**
     * The view must already have layout parameters, and they must be MarginLayoutParams, or the
     * cast throws.
     */
    fun setTopMargin(view: View, topMargin: Int) {
        (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMargin
        view.requestLayout()
    }

    fun setBottomMargin(view: View, bottomMargin: Int) {
        (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bottomMargin
        view.requestLayout()
    }

    fun setSize(view: View, width: Int, height: Int) {
        view.layoutParams.width = width
        view.layoutParams.height = height
        view.requestLayout()
    }
}
