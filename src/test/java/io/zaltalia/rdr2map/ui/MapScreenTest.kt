package io.zaltalia.rdr2map.ui

import android.view.inputmethod.EditorInfo
import app.store.AppStore
import com.google.android.gms.maps.model.Marker
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.zaltalia.rdr2map.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        server.stop()
    }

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
    }
}
