/*
 * A LinearLayout for one media gallery entry, whose image view is bound by ButterKnife from
 * R.id.image_view and which takes a list of MediaItem values through setItems.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import butterknife.BindView
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.MediaItem

class MediaGalleryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

  @BindView(R.id.image_view) lateinit var imageView: ImageView

  fun setItems(items: List<MediaItem>) {
  }
}
