/*
 * A detail panel for whichever map element was tapped: a location marker, a note marker or a
 * location polygon. setMarker routes by marker tag to setLocation or setNote, and setPolygon fills
 * the same views for polygons. Each setter fills the title, description, category and icon, and
 * shows or hides the found chip, share button, media preview and note edit button to suit that
 * element. All view fields are bound in onFinishInflate, so the setters work only after inflation.
 * Data comes from the global store, and found toggles update the store first, then call the API
 * and roll back on failure.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import api.ApiClient
import account.UserManager
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.chip.Chip
import config.MapConfig
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.MediaItem
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.gallery.YouTubePlayerFragment
import io.zaltalia.rdr2map.utils.Analytics
import io.zaltalia.rdr2map.utils.CategoryIconCache
import io.zaltalia.rdr2map.utils.DeepLinkParser
import io.zaltalia.rdr2map.utils.LocationDeepLink
import io.zaltalia.rdr2map.utils.MapDeepLink
import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.NavigationDialogs
import io.zaltalia.rdr2map.utils.NoteIcons
import io.zaltalia.rdr2map.utils.NwdbLink
import io.zaltalia.rdr2map.utils.OtherMapLocationDeepLink
import io.zaltalia.rdr2map.utils.RegionDeepLink
import io.zaltalia.rdr2map.utils.YouTubeLinks
import io.zaltalia.rdr2map.utils.getMarkerLocation
import io.zaltalia.rdr2map.utils.getNote
import io.zaltalia.rdr2map.utils.getPolygonLocation
import io.zaltalia.rdr2map.utils.ioToMainCompletable
import io.zaltalia.rdr2map.utils.showToast
import mediagallery.MediaGalleryFragment
import app.store.ConfigSelectors
import app.store.MapSelectors
import app.store.UserAction
import app.store.UserSelectors
import app.store.AppStore.store
import retrofit2.HttpException
import richtext.TextRenderer
import richtext.setRichText
import timber.log.Timber

class InfoPanel : LinearLayout {

  /**
   * These lateinit fields are filled by ButterKnife.bind in onFinishInflate, so any setter called
   * before inflation finishes throws UninitializedPropertyAccessException.
   */
  @BindView(R.id.title) lateinit var titleView: TextView
  @BindView(R.id.description) lateinit var descriptionView: TextView
  @BindView(R.id.category) lateinit var categoryView: TextView
  @BindView(R.id.category_icon) lateinit var iconView: ImageView
  @BindView(R.id.share) lateinit var shareButton: View
  @BindView(R.id.media_image) lateinit var imageView: ImageView
  @BindView(R.id.edit_note_button) lateinit var editButton: Chip
  @BindView(R.id.play_button) lateinit var videoPlayButton: ImageView
  @BindView(R.id.found) lateinit var foundView: Chip

  /**
   * SRC_ATOP paints white over the icon's opaque pixels and keeps its transparency. It is applied
   * only on tablet layouts, and setNote clears it.
   */
  private val tintFilter = PorterDuffColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
  private val deepLinkParser = DeepLinkParser()
  /**
   * This one renderer draws the rich text for every title and description, so a link tapped in any
   * of them goes through the handler below.
   */
  private val textRenderer = TextRenderer
      .builder(App.instance)
      .onLinkClick { _, link ->
        val uri = Uri.parse(link)
        // The parsed link type decides the action: focus a location or region on the current map,
        // switch maps, switch maps and then focus a location, or open an external web link dialog.
        when(val deepLink = deepLinkParser.parse(uri)) {
          is LocationDeepLink ->  {
            MapManager.getInstance().focusLocation(deepLink.locationId)
            Analytics.logEngagement("marker connect")
          }
          is RegionDeepLink -> {
            // The region id must exist in the store, because the !! throws if findRegion returns
            // null.
            MapManager.getInstance().focusRegion(MapSelectors.findRegion(store.state, deepLink.regionId)!!)
            Analytics.logEngagement("marker connect")
          }
          is MapDeepLink -> if (store.state.mapState.selectedMap != deepLink.mapId) {
            (context as MapActivity).selectMap(deepLink.mapId)
            // selectMap switches maps first, and the panel collapses 200 ms later. The marker
            // focus for another map waits 1000 ms, because the marker has to exist on the new map
            // before focusOnMarker can find it.
            postDelayed({
              (context as MapActivity).collapseSlidingPanel()
              Analytics.logEngagement("marker connect")
            }, 200)
          } else {
            Timber.i("Map Deep Link clicked but current map is the same as map link");
          }
          is OtherMapLocationDeepLink -> {
            (context as MapActivity).selectMap(deepLink.mapId)
            postDelayed({
              // focusLocation returns false when no marker with that id exists yet on the new map.
              // The failure is only logged, and the engagement event is still recorded.
              if (!MapManager.getInstance().focusLocation(deepLink.locationId)) {
                Timber.e("Couldn't focus on marker: ${deepLink.locationId}");
              }
              Analytics.logEngagement("marker connect")
            }, 1000)
          }
          is NwdbLink -> NavigationDialogs.showWebLinkDialog(context, deepLink.uri)
          else -> Timber.e("Unknown deep link: $link")
        }
      }
      .build()

  /**
   * Clears the texts and icon and hides every optional view. Click listeners set earlier stay
   * attached, but their views are hidden.
   */
  fun clearViews() {
    titleView.text = null
    descriptionView.text = null
    categoryView.text = null
    iconView.setImageDrawable(null)
    foundView.visibility = View.GONE
    shareButton.visibility = View.GONE
    imageView.visibility = View.GONE
    editButton.visibility = View.GONE
    videoPlayButton.visibility = View.GONE
    imageView.visibility = View.GONE
  }

  /**
   * Read once, at construction, from the resource qualifier for the current configuration.
   */
  private val tabletLayout = resources.getBoolean(R.bool.isTablet)

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
      : super(context, attrs, defStyleAttr, defStyleRes)

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Passing this as the root attaches the layout's children to the panel, and bind must come
    // after it so the ids resolve.
    inflate(context, R.layout.view_info_panel, this)
    ButterKnife.bind(this)
  }

  fun setLocation(location: Location) {
    titleView.setRichText(textRenderer, location.title)
    val category = MapSelectors.getCategory(store.state, location.categoryId)
    // A null or empty description clears the view, and then the category info is not shown either.
    // For example, description "Cave" with info "Rare" renders "Cave\n\n\nRare", with two blank
    // lines between them.
    if ((location.description?.length ?: 0) > 0) {
      val infoText = (if (category.info != null) "\n\n\n${category.info}" else "")
      descriptionView.setRichText(textRenderer, "${location.description}$infoText")
    } else {
      descriptionView.text = null
    }
    categoryView.text = category.title
    if (tabletLayout) iconView.colorFilter = tintFilter
    Glide.with(context)
        .load(CategoryIconCache.getCategoryIconPath(category))
        .fitCenter()
        .into(iconView)

    // Editing is offered only for notes.
    editButton.visibility = View.GONE

    shareButton.visibility = View.VISIBLE
    shareButton.setOnClickListener { shareLocation(location) }

    // When logged out, the checked state is left as it was. toggleFound unchecks it on the next
    // tap.
    if (UserManager.getInstance().isLoggedIn()) {
      foundView.isChecked = UserSelectors.isLocationFound(store.state, location.id)
    }
    foundView.visibility = View.VISIBLE
    foundView.setOnClickListener { toggleFound(location) }

    // Only the first media item is previewed. Media types other than "image" and "youtube" change
    // neither the image view nor the play button.
    if (location.media.isNotEmpty()) {
      val item = location.media[0]
      when (item.type) {
        "image" -> {
          videoPlayButton.visibility = View.GONE
          imageView.visibility = View.VISIBLE
          Glide.with(context)
              .load(item.url)
              .into(imageView)
          // The gallery receives the whole media list, not just the previewed item.
          imageView.setOnClickListener { openImageGallery(location) }
        }
        "youtube" -> {
          imageView.visibility = View.VISIBLE
          videoPlayButton.visibility = View.VISIBLE
          val imageUrl = "https://img.youtube.com/vi/${YouTubeLinks.videoId(item.url)}/hqdefault.jpg"
          Glide.with(context)
              .load(imageUrl)
              .into(imageView)
          imageView.setOnClickListener { openVideoPlayer(item) }
        }
      }
    } else {
      videoPlayButton.visibility = View.GONE
      imageView.visibility = View.GONE
    }

    Analytics.logLocationPopupOpened(location)
  }

  /**
   * An Int tag marks a location marker and a Note tag marks a note marker. getMarkerLocation and
   * getNote then read the element from that marker.
   */
  fun setMarker(marker: Marker) {
    when (marker.tag) {
      is Int -> setLocation(marker.getMarkerLocation())
      is Note -> setNote(marker.getNote())
      else -> Timber.e("No location or note found for marker: ${marker.title}")
    }
  }

  fun setNote(note: Note) {
    titleView.setRichText(textRenderer, note.title)
    if (note.description.length > 0) {
      descriptionView.setRichText(textRenderer, note.description)
    } else {
      descriptionView.text = null
    }
    categoryView.text = "Note"
    // Removes any white tint left by a location shown earlier on a tablet.
    iconView.colorFilter = null
    Glide.with(context)
        .load("file:///android_asset/${NoteIcons.iconPathFor(note)}")
        .fitCenter()
        .into(iconView)

    foundView.visibility = View.GONE
    shareButton.visibility = View.GONE

    imageView.visibility = View.GONE
    videoPlayButton.visibility = View.GONE
    editButton.visibility = View.VISIBLE
    editButton.setOnClickListener { openNoteEditor(note) }

    // Pro users get a fully opaque share button that shares the note. Other users see it dimmed to
    // 0.3 alpha but still clickable, and a tap opens the upgrade prompt.
    if (store.state.userState.user?.isPro == true) {
      shareButton.visibility = View.VISIBLE
      shareButton.alpha = 1f
      val mapId = store.state.mapState.selectedMap
      // The selected map must have a config in the store, or the !! throws.
      val mapConfig = store.state.configState.maps.firstOrNull { it.id == mapId }!!
      shareButton.setOnClickListener { shareNote(mapConfig, note) }
    } else {
      shareButton.visibility = View.VISIBLE
      shareButton.alpha = 0.3F
      shareButton.setOnClickListener { showUpgradePrompt() }
    }
  }

  private fun showUpgradePrompt() {
    NavigationDialogs.showUpgradeDialog(
        context,
        "Upgrade your account to PRO in order to share your notes with friends!"
    )
  }

  private fun openNoteEditor(note: Note) {
    (context as MapActivity).showEditNoteDialog(note)
  }

  private fun shareNote(mapConfig: MapConfig, note: Note) {
    Analytics.logNoteLinkCopied()
    val url = mapConfig.shareUrlFor(note.id)
    NavigationDialogs.shareLink(context, url)
  }

  fun setPolygon(polygon: Polygon) {
    // Only polygons tagged with an Int are shown. The found, share, image, play and note edit views
    // are hidden because polygons support none of those actions.
    if (polygon.tag is Int) {
      val location = polygon.getPolygonLocation()
      foundView.visibility = View.GONE
      shareButton.visibility = View.GONE
      imageView.visibility = View.GONE
      videoPlayButton.visibility = View.GONE
      editButton.visibility = View.GONE
      val category = MapSelectors.getCategory(store.state, location.categoryId)
      titleView.setRichText(textRenderer, location.title)
      // Unlike setLocation, only null is checked here. An empty description with category info
      // "Rare" still renders "\n\n\nRare".
      if (location.description != null) {
        val infoText = (if (category.info != null) "\n\n\n${category.info}" else "")
        descriptionView.setRichText(textRenderer, "${location.description}$infoText")
      } else {
        descriptionView.text = null
      }
      categoryView.text = category.title
      if (tabletLayout) iconView.colorFilter = tintFilter
      Glide.with(context)
          .load(CategoryIconCache.getCategoryIconPath(category))
          .fitCenter()
          .into(iconView)

    } else {
      Timber.e("No location or note found for polygon: ${polygon.id}")
    }
  }

  private fun shareLocation(location: Location) {
    Analytics.logLocationLinkCopied()
    val mapId = store.state.mapState.selectedMap
    val map = ConfigSelectors.findMapById(store.state, mapId)
    // The link is built by the selected map's config from the location id.
    NavigationDialogs.shareLink(context, map.linkFor(location.id))
  }

  /**
   * A Chip is a CompoundButton, so by the time this listener runs the tap has already flipped
   * isChecked. The refusing branches below undo that flip.
   */
  private fun toggleFound(location: Location) {
    val loggedIn = UserManager.getInstance().isLoggedIn()
    if (!loggedIn) {
      foundView.isChecked = false
      AlertDialog.Builder(context).setTitle("Progress Tracking")
          .setMessage("Login to your account to track progress and sync it to the website!")
          .setPositiveButton("Login") { _, _ -> (context as MapActivity).openUserPanel() }
          .setNegativeButton("Not now", null)
          .show()
      return
    }
    // This is read from the store before the dispatch below, so it holds the state from before the
    // tap.
    val isFound = UserSelectors.isLocationFound(store.state, location.id)
    // Unmarking is always allowed, and so is marking for a pro user.
    // Otherwise the marker limit applies and the upgrade dialog is shown instead.
    if (isFound || UserManager.getInstance().currentUser?.isPro == true) {
      // The store is updated before the request. Unmarking calls deleteLocation and marking calls
      // updateLocation, and success needs no further work.
      store.dispatch(UserAction.SetLocationFound(location.id, found = !isFound))
      val markObservable = if (isFound) ApiClient.api().deleteLocation(location.id)
      else ApiClient.api().updateLocation(location.id)
      markObservable.ioToMainCompletable().subscribe(
          { },
          { handleMarkError(it, location, isFound) }
      )
    } else {
      foundView.isChecked = !foundView.isChecked
      NavigationDialogs.showUpgradeDialog(context, context.getString(R.string.marker_limit))
    }
  }

  private fun handleMarkError(error: Throwable, location: Location, isFound: Boolean) {
    // HTTP 402 (Payment Required) is treated as hitting the marker limit. Any other error is
    // reported as a generic failure.
    if (error is HttpException && error.code() == 402) {
      context.showToast(context.getString(R.string.marker_limit))
      Timber.d("Failed to mark location: ${location.title} - upgrade required")
    } else {
      context.showToast("Marking location failed: ${location.title}")
      Timber.e(error, "Failed to mark location: ${location.title}")
    }
    // Restores both the chip and the store to the pre-tap value. For example, a failed mark of an
    // unfound location sets both back to false.
    foundView.isChecked = isFound
    store.dispatch(UserAction.SetLocationFound(location.id, isFound))
  }

  private fun openImageGallery(location: Location) {
    // The full media list is passed, so the gallery can page past the previewed first item.
    val fragment = MediaGalleryFragment.newInstance(location.media)
    fragment.show((context as AppCompatActivity).supportFragmentManager, "media_gallery")
  }

  private fun openVideoPlayer(item: MediaItem) {
    val fragment = YouTubePlayerFragment.newInstance(item)
    fragment.show((context as AppCompatActivity).supportFragmentManager, "youtube_player")
  }
}
