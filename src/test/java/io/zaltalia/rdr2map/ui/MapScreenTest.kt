package io.zaltalia.rdr2map.ui

import android.view.Gravity
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import io.zaltalia.rdr2map.R
import app.store.AppStore
import com.google.android.gms.maps.model.Marker
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.TestHost
import org.junit.Assert.assertEquals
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

    private fun locationMarkers(markers: List<Marker>) = markers.filter { it.tag is Int && it.isVisible }

    @Test
    fun showsTheMarkersOfTheSelectedMap() {
        val (_, map) = TestHost.openMap()
        val state = AppStore.store.state
        val shown = state.mapState.currentMapLocations.filter { location ->
            state.mapState.categoryEntities.getValue(1)[location.categoryId].visible
        }
        assertTrue(shown.isNotEmpty())
        assertEquals(shown.map { it.id }.toSet(), locationMarkers(map.addedMarkers).map { it.tag }.toSet())
    }

    @Test
    fun tappingAMarkerShowsItsLocationInTheInfoPanel() {
        val (activity, map) = TestHost.openMap()
        val marker = locationMarkers(map.addedMarkers).first()
        val location = AppStore.store.state.mapState.locationEntities[marker.tag as Int]

        map.performMarkerClick(marker)
        assertEquals(location.title, activity.infoPanel.titleView.text.toString())
        TestHost.runUntil {
            TestHost.drawFrame(activity)
            activity.slidingPanel.panelState.takeIf { it == SlidingUpPanelLayout.PanelState.ANCHORED }
        }
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, activity.slidingPanel.panelState)

        // a tap on the map itself folds the panel away again
        map.performMapClick(marker.position)
        TestHost.runUntil {
            TestHost.drawFrame(activity)
            activity.slidingPanel.panelState.takeIf { it == SlidingUpPanelLayout.PanelState.COLLAPSED }
        }
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, activity.slidingPanel.panelState)
    }

    @Test
    fun searchLeavesOnlyTheResultsShown() {
        val (activity, map) = TestHost.openMap()
        val target = AppStore.store.state.mapState.currentMapLocations.first { it.title.contains("Treasure", true) }

        activity.searchBox.searchInput.setText("treasure")
        activity.searchBox.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val visible = TestHost.runUntil { locationMarkers(map.addedMarkers).takeIf { it.size < 3 && it.isNotEmpty() } }!!
        assertTrue(visible.map { it.tag }.contains(target.id))
        visible.forEach { assertTrue(AppStore.store.state.mapState.locationEntities[it.tag as Int].title.contains("treasure", true)) }

        // nothing found: the backend's 404 shows the not-found text and the markers stay as they are
        activity.searchBox.searchInput.setText("no such place")
        activity.searchBox.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestHost.runUntil { ShadowToast.getTextOfLatestToast()?.takeIf { it == activity.getString(R.string.search_error_not_found) } }
        assertEquals(activity.getString(R.string.search_error_not_found), ShadowToast.getTextOfLatestToast())
        assertEquals(visible.map { it.tag }.toSet(), locationMarkers(map.addedMarkers).map { it.tag }.toSet())
    }

    @Test
    fun menuButtonsOpenTheDrawersWhoseCategoriesToggleAndBackClosesThem() {
        val (activity, map) = TestHost.openMap()
        activity.searchBox.leftIcon.performClick()
        TestHost.runUntil { TestHost.drawFrame(activity); activity.drawerLayout.isDrawerOpen(Gravity.LEFT).takeIf { it } }
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.LEFT))
        // the left drawer lists the selected map's categories
        val categoryList = activity.navigationView.getChildAt(0) as RecyclerView
        assertTrue(categoryList.adapter!!.itemCount > 0 && categoryList.childCount > 0)
        // a category row hides its locations' markers, and shows them again
        val treasures = (0 until categoryList.adapter!!.itemCount).firstNotNullOf { position ->
            categoryList.scrollToPosition(position)
            TestHost.runUntil(500) { TestHost.drawFrame(activity); categoryList.findViewHolderForAdapterPosition(position) }
                ?.itemView?.takeIf { it.findViewById<TextView>(R.id.title)?.text?.toString() == "Treasures" }
        }
        fun treasureMarkers() = locationMarkers(map.addedMarkers).count { it.tag == 1001 || it.tag == 1002 }
        assertEquals(2, treasureMarkers())
        treasures.performClick()
        assertEquals(0, treasureMarkers())
        treasures.performClick()
        assertEquals(2, treasureMarkers())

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
        assertEquals(1, before.size)

        activity.layersButton.performClick()
        assertEquals(1, shownTiles().size)
        assertTrue(shownTiles().single() !== before.single())
    }
}
