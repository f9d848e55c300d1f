/*
 * Shows a dialog that plays the YouTube video of one MediaItem. newInstance stores the item in the
 * arguments bundle. onViewCreated binds the player view through ButterKnife, reads the item back
 * and extracts a video id from its url. When an id is found, it registers a VideoCueListener that
 * cues the video once the player is ready; a link with no id gets a toast instead. The unbinder
 * created in onViewCreated is released in onDestroyView, so binding and unbinding stay paired for
 * each view.
 */
package io.zaltalia.rdr2map.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.MediaItem
import io.zaltalia.rdr2map.utils.YouTubeLinks
import io.zaltalia.rdr2map.utils.showToast

class YouTubePlayerFragment : DialogFragment() {

    companion object {
        /**
         * Bundle key under which newInstance stores the MediaItem and onViewCreated reads it back;
         * both must use this same constant.
         */
        const val mediaItemArgKey = "ARG_MEDIA_ITEM"

        fun newInstance(mediaItem: MediaItem): YouTubePlayerFragment {
            return YouTubePlayerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(mediaItemArgKey, mediaItem)
                }
            }
        }
    }

    @BindView(R.id.youTubePlayerView)
    lateinit var youTubePlayerView: YouTubePlayerView

    lateinit var unbinder: Unbinder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NORMAL keeps the dialog's standard frame, with the app's DialogWhenLarge theme
        // applied to it.
        setStyle(STYLE_NORMAL, R.style.AppTheme_DialogWhenLarge)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context!!).inflate(R.layout.fragment_youtube_player, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        unbinder.unbind()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        unbinder = ButterKnife.bind(this, view)

        // The double bang throws if the fragment was built without this argument, so it must be
        // created through newInstance.
        val mediaItem = arguments?.getParcelable<MediaItem>(mediaItemArgKey)!!

        // Extract video id from YouTube
        val videoId = YouTubeLinks.videoId(mediaItem.url)

        if (videoId != null) {
            youTubePlayerView.addYouTubePlayerListener(
                VideoCueListener(
                    videoId,
                    this
                )
            )
        } else {
            view.context.showToast("YouTube video link may be broken :(")
        }
    }

    class VideoCueListener(private val videoId: String, private val fragment: YouTubePlayerFragment) : AbstractYouTubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) {
            // Cueing loads the video at 0 seconds without starting playback.
            youTubePlayer.cueVideo(videoId, 0f)
            fragment.youTubePlayerView.matchParent()
        }
    }
}
