package app.store

import api.ApiClient
import config.MapConfig
import io.zaltalia.rdr2map.model.GameData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map reducer's rules that the splash's cycle filters and the layer switch rest on. */
@RunWith(RobolectricTestRunner::class)
class MapModuleTest {
    /**
     * Parsed with the app's own Moshi, so the fixture reads exactly as a backend response would.
     */
    private val gameData: GameData = javaClass.getResourceAsStream("/backend/game-1.json")!!.use {
        ApiClient.moshi.adapter(GameData::class.java).fromJson(it.reader().readText())!!
    }
    private val module = MapModule(gameData, 1)
    private val state = module.buildState()

    @Test
    fun tagFiltersHideTheLocationsWithoutTheCyclesTagAndCountThem() {
        // the cycle categories' locations carry the tag of their day; 564's are tagged 1 and 2
        val filtered = module.reduce(state, FilterAction.ApplyTagFilters(mapOf(564 to 2, 565 to 1), setOf(564, 565)))

        // 564 filtered to cycle 2 hides its cycle-1 location 1003, and 565 filtered to cycle 1
        // hides 1006. That is one hidden location counted per category.
        assertEquals(setOf(1003, 1006), filtered.excludedLocations)
        assertEquals(mapOf(564 to 1, 565 to 1), filtered.excludedLocationCounts)
        assertEquals(state.currentMapLocations.map { it.id } - setOf(1003, 1006), filtered.currentMapLocations.map { it.id })
        // a second filter starts again from all of the map's locations
        assertEquals(setOf(1004), module.reduce(filtered, FilterAction.ApplyTagFilters(mapOf(564 to 1), setOf(564))).excludedLocations)
    }

    @Test
    fun selectingAMapSwitchesTheCurrentLocationsAndOtherActionsKeepTheState() {
        val map2 = gameData.maps[1].let { MapConfig(it.id, it.title, it.url, it.available, it.enabled, it.workInProgress, it.config) }
        val selected = module.reduce(state, FilterAction.SelectMapAction(map2))
        assertEquals(2, selected.selectedMap)
        assertEquals(listOf(1012, 1013), selected.currentMapLocations.map { it.id })

        assertTrue(module.reduce(state, FilterAction.ShowNotesAction(true)).isShowingNotes)
        // An action the map reducer ignores returns the very same state object, not an equal copy.
        assertSame(state, module.reduce(state, FilterAction.ItemVisibilityAction(1001, false)))
    }
}
