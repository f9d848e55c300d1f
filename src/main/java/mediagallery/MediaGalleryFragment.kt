/*
 * Builds its view in code. The media list is read back from the arguments that newInstance wrote
 * and kept to items whose type is "image". Each image gets an ImageView in a vertical LinearLayout
 * inside a ScrollView. Glide loads each URL into its view, tied to this fragment's lifecycle.
 */
package mediagallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import io.zaltalia.rdr2map.model.MediaItem

/**
 * Shows the image items of a location's media, one under the other; other media types are left
 * out.
 */
class MediaGalleryFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // orEmpty makes missing arguments show an empty gallery instead of failing.
        val items = requireArguments().getParcelableArrayList<MediaItem>(ARG_MEDIA_ITEMS).orEmpty()
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        for (item in items.filter { it.type == "image" }) {
            val imageView = ImageView(requireContext())
            // adjustViewBounds with a wrap-content height lets each image take the height its
            // aspect ratio needs at full width.
            imageView.adjustViewBounds = true
            list.addView(imageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            Glide.with(this).load(item.url).into(imageView)
        }
        val scrollView = ScrollView(requireContext())
        scrollView.addView(list)
        return scrollView
    }

    companion object {
        private const val ARG_MEDIA_ITEMS = "media_items"

        fun newInstance(mediaItems: List<MediaItem>): MediaGalleryFragment {
            val fragment = MediaGalleryFragment()
            // Copied into an ArrayList because a Bundle stores Parcelable lists only as ArrayList.
            fragment.arguments = Bundle().apply { putParcelableArrayList(ARG_MEDIA_ITEMS, ArrayList(mediaItems)) }
            return fragment
        }
    }
}
