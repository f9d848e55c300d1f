package io.zaltalia.rdr2map.ui

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import io.zaltalia.rdr2map.R
import app.store.AppStore
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileProvider
import hotchemi.android.rate.AppRate
import io.zaltalia.rdr2map.ui.gallery.YouTubePlayerFragment
import mediagallery.MediaGalleryFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Counts only visible markers tagged with an Int, the location's id, so markers with any other
     * tag or none are left out.
     */
    private fun locationMarkers(markers: List<Marker>) = markers.filter { it.tag is Int && it.isVisible }

    @Test
    fun showsTheMarkersOfTheSelectedMap() {
        val (_, map) = TestHost.openMap()
        val state = AppStore.store.state
        // a location with a shape is drawn as that shape (see the polygon test), the others as markers
        val shown = state.mapState.currentMapLocations.filter { location ->
            state.mapState.categoryEntities.getValue(1)[location.categoryId].visible && location.features == null
        }
        assertTrue(shown.isNotEmpty())
        // The id sets are compared both ways, so a missing marker and an extra one both fail.
        assertEquals(shown.map { it.id }.toSet(), locationMarkers(map.addedMarkers).map { it.tag }.toSet())
    }

    @Test
    fun tappingAMarkerShowsItsLocationInTheInfoPanel() {
        val (activity, map) = TestHost.openMap()
        val marker = locationMarkers(map.addedMarkers).first()
        // The marker's tag is used as the key into locationEntities.
        val location = AppStore.store.state.mapState.locationEntities[marker.tag as Int]

        map.performMarkerClick(marker)
        assertEquals(location.title, activity.infoPanel.titleView.text.toString())
        // The panel slides in over several frames, so the loop draws frames until it is anchored;
        // the assert after it fails if the wait timed out instead.
        TestHost.runUntil {
            TestHost.drawFrame(activity)
            activity.slidingPanel.panelState.takeIf { it == SlidingUpPanelLayout.PanelState.ANCHORED }
        }
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, activity.slidingPanel.panelState)

        // a tap on the map itself folds the panel away again
        map.performMapClick(marker.position)
        // The same frame-driven wait, this time for the collapsed state.
        TestHost.runUntil {
            TestHost.drawFrame(activity)
            activity.slidingPanel.panelState.takeIf { it == SlidingUpPanelLayout.PanelState.COLLAPSED }
        }
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, activity.slidingPanel.panelState)
    }

    @Test
    fun searchLeavesOnlyTheResultsShown() {
        val (activity, map) = TestHost.openMap()
        // The target is any location of the current map whose title contains Treasure, ignoring
        // case.
        val target = AppStore.store.state.mapState.currentMapLocations.first { it.title.contains("Treasure", true) }

        activity.searchBox.searchInput.setText("treasure")
        activity.searchBox.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait ends once some, but fewer than three, location markers are visible. That
        // narrowed result must include the target, and every visible title must contain treasure.
        val visible = TestHost.runUntil { locationMarkers(map.addedMarkers).takeIf { it.size < 3 && it.isNotEmpty() } }!!
        assertTrue(visible.map { it.tag }.contains(target.id))
        visible.forEach { assertTrue(AppStore.store.state.mapState.locationEntities[it.tag as Int].title.contains("treasure", true)) }

        // nothing found: the backend's 404 shows the not-found text and the markers stay as they are
        activity.searchBox.searchInput.setText("no such place")
        activity.searchBox.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The toast is polled until the not-found text appears. The visible markers must then
        // still equal the earlier search result, not the full map.
        TestHost.runUntil { ShadowToast.getTextOfLatestToast()?.takeIf { it == activity.getString(R.string.search_error_not_found) } }
        assertEquals(activity.getString(R.string.search_error_not_found), ShadowToast.getTextOfLatestToast())
        assertEquals(visible.map { it.tag }.toSet(), locationMarkers(map.addedMarkers).map { it.tag }.toSet())
    }

    @Test
    fun closingASecondSearchShowsWhatWasShownBeforeTheFirst() {
        val (activity, map) = TestHost.openMap()
        // Merges the tags of visible markers and visible polygons into one set, so areas count as
        // well as point locations.
        fun shown() = (map.addedMarkers.filter { it.isVisible }.map { it.tag } + map.addedPolygons.filter { it.isVisible }.map { it.tag }).toSet()
        assertTrue(!map.addedPolygons.single { it.tag == 1041 }.isVisible) // an area of the hidden Shops
        // This snapshot, taken before any search, includes area 1041 being hidden.
        val before = shown()
        listOf("ground", "treasure").forEach { query -> // the first finds two areas only
            activity.searchBox.searchInput.setText(query)
            activity.searchBox.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Each query waits until the latest dialog has closed before the next one is typed.
            TestHost.runUntil { ShadowDialog.getLatestDialog().takeIf { !it.isShowing } }
        }
        // Emptying the box closes the search, and what is shown must match the state before the
        // first query, not the state after it.
        activity.searchBox.searchInput.setText("")
        assertEquals(before, shown())
    }

    @Test
    fun menuButtonsOpenTheDrawersWhoseCategoriesToggleAndBackClosesThem() {
        val (activity, map) = TestHost.openMap()
        activity.searchBox.leftIcon.performClick()
        TestHost.runUntil { TestHost.drawFrame(activity); activity.drawerLayout.isDrawerOpen(Gravity.LEFT).takeIf { it } }
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.LEFT))
        // the left drawer lists the selected map's categories
        val categoryList = activity.navigationView.getChildAt(0) as RecyclerView
        // The adapter must have items and at least one row must be laid out.
        assertTrue(categoryList.adapter!!.itemCount > 0 && categoryList.childCount > 0)
        // a category row hides its locations' markers, and shows them again
        val treasures = TestHost.categoryRow(activity, "Treasures")
        // Locations 1001 and 1002 are the two Treasures locations on this map.
        fun treasureMarkers() = locationMarkers(map.addedMarkers).count { it.tag == 1001 || it.tag == 1002 }
        assertEquals(2, treasureMarkers())
        treasures.performClick()
        assertEquals(0, treasureMarkers())
        treasures.performClick()
        assertEquals(2, treasureMarkers())

        // Back closes the left drawer, so the final assert can check that the left drawer is
        // closed and only the right one is open.
        activity.onBackPressed()
        activity.searchBox.rightIcon.performClick()
        TestHost.runUntil { TestHost.drawFrame(activity); activity.drawerLayout.isDrawerOpen(Gravity.RIGHT).takeIf { it } }
        assertTrue(!activity.drawerLayout.isDrawerOpen(Gravity.LEFT) && activity.drawerLayout.isDrawerOpen(Gravity.RIGHT))
    }

    @Test
    fun layersButtonSwitchesTheTileSet() {
        val (activity, map) = TestHost.openMap()
        fun shownTiles() = map.addedTileOverlays.filter { it.isVisible }
        val before = shownTiles()
        // Exactly one tile overlay is visible at a time; after the click the visible one must be a
        // different overlay object.
        assertEquals(1, before.size)

        activity.layersButton.performClick()
        assertEquals(1, shownTiles().size)
        assertTrue(shownTiles().single() !== before.single())
    }

    @Test
    fun theDarkLayerLoadsItsTilesFromTheBackendOnlyWithinItsBounds() {
        val (activity, map) = TestHost.openMap()
        activity.layersButton.performClick()
        val dark = map.addedTileOverlays.single { it.isVisible }.tileProvider
        // getTile takes x, y and zoom. Tile 4,2 at zoom 3 comes back with bytes from the backend,
        // while 0,0 at the same zoom lies outside the bounds and gives NO_TILE.
        assertTrue(dark.getTile(4, 2, 3)!!.data!!.isNotEmpty())
        assertSame(TileProvider.NO_TILE, dark.getTile(0, 0, 3))
    }

    private fun openLocation(activity: MapActivity, map: GoogleMap, id: Int) {
        // single fails if the id has no marker or more than one; settle then lets the panel fill
        // its texts and image.
        map.performMarkerClick(map.addedMarkers.single { it.tag == id })
        TestHost.settle(activity)
    }

    @Test
    fun theRatingPromptShowsOnceTheAppWasInstalledTwoDaysAndLaunchedThreeTimes() {
        // the prompt keeps its first App's counter for the JVM's life: this test starts and ends with a new one
        val prompt = AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }
        // Clearing the singleton again in finally leaves no prompt instance for later tests, even
        // when an assert fails.
        prompt.set(null, null)
        try {
            // Sets the install date three days back and two recorded launches. Opening the map
            // adds a launch, so both the two-day and three-launch conditions hold; commit writes
            // the values before the App reads them.
            RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 3 * 86_400_000L)
                .putInt("android_rate_launch_times", 2).commit()
            val (activity, _) = TestHost.openMap()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(dialog.isShowing)
            assertEquals(activity.getString(R.string.default_rating_dialog_title), shadowOf(dialog).title)
        } finally {
            prompt.set(null, null)
        }
    }

    @Test
    fun aLocationShowsItsCategoryDescriptionAndImageWhichOpensTheGallery() {
        val (activity, map) = TestHost.openMap()
        openLocation(activity, map, 1001)
        val panel = activity.infoPanel
        assertEquals("Treasures", panel.categoryView.text.toString())
        assertTrue(panel.descriptionView.text.startsWith("Buried under the rocks"))
        // An image location shows its image and hides the play button, unlike the video location
        // 1002 below.
        assertTrue(panel.imageView.visibility == View.VISIBLE && panel.videoPlayButton.visibility != View.VISIBLE)

        panel.imageView.performClick()
        val gallery = TestHost.runUntil { activity.supportFragmentManager.findFragmentByTag("media_gallery") as? MediaGalleryFragment }!!
        TestHost.settle(activity)
        assertEquals(1, ((gallery.view as ViewGroup).getChildAt(0) as ViewGroup).childCount)
    }

    @Test
    fun aVideoLocationOpensTheYouTubePlayer() {
        val (activity, map) = TestHost.openMap()
        openLocation(activity, map, 1002)
        assertEquals(View.VISIBLE, activity.infoPanel.videoPlayButton.visibility)
        activity.infoPanel.imageView.performClick()
        val player = TestHost.runUntil { activity.supportFragmentManager.findFragmentByTag("youtube_player") as? YouTubePlayerFragment }!!
        TestHost.settle(activity)
        // The player view must be attached to the window, and no toast may have appeared while it
        // started.
        assertTrue(player.youTubePlayerView.isAttachedToWindow)
        assertTrue(ShadowToast.getTextOfLatestToast() == null)
    }

    @Test
    fun sharingALocationOffersItsMapLink() {
        val (activity, map) = TestHost.openMap()
        openLocation(activity, map, 1001)
        activity.infoPanel.shareButton.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT. Its text is the web map URL on the
        // backend's base, with the location's id as the locationIds query parameter.
        assertEquals("${backend.server.baseUrl()}maps/world?locationIds=1001",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aLinkInADescriptionShowsItsLocationOnThisMapOrSwitchesToItsMap() {
        val (activity, map) = TestHost.openMap()
        // Each description must hold exactly one clickable span, and onClick is called on it
        // directly with the description view, as a tap would.
        fun tapLink() = (activity.infoPanel.descriptionView.text as Spanned).let { text ->
            text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(activity.infoPanel.descriptionView)
        }
        openLocation(activity, map, 1001)
        tapLink()
        assertEquals("High Stakes Treasure", activity.infoPanel.titleView.text.toString())
        // From location 1001 the link leads to 1002 on the same map, so the panel shows that
        // location and the camera centres on its marker.
        assertEquals(map.addedMarkers.single { it.tag == 1002 }.position, map.cameraPosition.target)

        tapLink() // to a location of the other map
        // Following this link means switching maps, so the wait draws frames for up to three
        // seconds until the panel shows the target. Map 2 is then selected and stored as the last
        // used map.
        TestHost.runUntil(3_000) { TestHost.drawFrame(activity); activity.infoPanel.titleView.text.toString().takeIf { it == "Guarma Sea Cave" } }
        assertEquals(2, AppStore.store.state.mapState.selectedMap)
        assertEquals("Guarma Sea Cave", activity.infoPanel.titleView.text.toString())
        assertEquals(2, Preferences.instance.getLastUsedMap())
    }

    @Test
    fun tappingAnAreaShowsItsLocation() {
        val (activity, map) = TestHost.openMap()
        // Location 1014 is drawn as an area, so the tap goes through the polygon click. Its panel
        // keeps the found view hidden and then anchors like a marker's.
        map.performPolygonClick(map.addedPolygons.single { it.tag == 1014 })
        assertEquals("Owanjila Dig Site", activity.infoPanel.titleView.text.toString())
        assertTrue(activity.infoPanel.foundView.visibility != View.VISIBLE)
        TestHost.runUntil { TestHost.drawFrame(activity); activity.slidingPanel.panelState.takeIf { it == SlidingUpPanelLayout.PanelState.ANCHORED } }
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, activity.slidingPanel.panelState)
    }
}
