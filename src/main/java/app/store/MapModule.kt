/*
 * Builds the store's map slice from game data and updates it in response to dispatched actions.
 * buildState indexes every map's groups, categories and locations by id and collects per-map
 * lists, then focuses the state on the map id given to the constructor. reduce derives new states
 * by copying. Category and Location objects are shared by all copied states, so visibility changes
 * made here show through any state holding them.
 */
package app.store

import android.util.SparseArray
import app.store.FilterAction.ApplyTagFilters
import app.store.FilterAction.ItemVisibilityAction
import app.store.FilterAction.SelectMapAction
import app.store.FilterAction.ShowFoundLocationsAction
import app.store.FilterAction.ShowNotesAction
import config.FeatureFlags
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.CategoryGroup
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.MapData
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.utils.CategoryIconCache
import io.zaltalia.rdr2map.utils.Preferences
import redux.Reducer

class MapModule(private val gameData: GameData, private val mapId: Int) : Reducer<MapState> {
    fun buildState(): MapState {
        val categoryEntities: MutableMap<Int, SparseArray<Category>> = LinkedHashMap()
        val categoryGroupEntities: MutableMap<Int, SparseArray<CategoryGroup>> = LinkedHashMap()
        // One array for all maps, keyed by location id only, so a repeated location id in a later
        // map replaces the earlier entry; the argument is just an initial capacity.
        val locationEntities: SparseArray<Location> = SparseArray(1400)
        val mapGroups: MutableMap<Int, List<CategoryGroup>> = LinkedHashMap()
        val mapCategories: MutableMap<Int, List<Category>> = LinkedHashMap()
        val mapLocations: MutableMap<Int, List<Location>> = LinkedHashMap()
        val mapRegions: MutableMap<Int, List<Region>?> = LinkedHashMap()
        // Read once; when false, each category keeps the visible value it already carries.
        val isRememberSelectionEnabled = Preferences.instance.isRememberSelectionEnabled()
        val mapList: List<MapData> = gameData.maps
        for (i in 0 until mapList.size) {
            val map: MapData = mapList.get(i)
            val mapId = map.id
            val groups: List<CategoryGroup> = map.groups
            mapGroups.put(mapId, groups)
            val categoryGroupEntity = SparseArray<CategoryGroup>(groups.size)
            val categories: MutableList<Category> = mutableListOf()
            for (j in 0 until groups.size) {
                val group: CategoryGroup = groups.get(j)
                categoryGroupEntity.put(group.id, group)
                categories.addAll(group.categories)
            }
            categoryGroupEntities.put(mapId, categoryGroupEntity)
            val categoryEntity = SparseArray<Category>(categories.size)
            val mapLocation = ArrayList<Location>()
            for (k in 0 until categories.size) {
                val category = categories.get(k)
                if (isRememberSelectionEnabled) {
                    // Writes onto the shared model object, so the stored preference carries into
                    // every later state.
                    category.visible = Preferences.instance.isCategoryVisible(category.id)
                }
                categoryEntity.put(category.id, category)
                val locations = category.locations
                for (l in 0 until locations.size) {
                    val location = locations.get(l)
                    // When the flag is set, locations are indexed without being styled from their
                    // category.
                    if (!FeatureFlags.instance.skipLocationCategories()) {
                        location.applyCategoryStyle(category)
                    }
                    locationEntities.put(location.id, location)
                    mapLocation.add(location)
                }
            }
            // Runs once per map, after that map's locations have been styled.
            CategoryIconCache.descriptorMap.clear()
            categoryEntities.put(mapId, categoryEntity)
            mapCategories.put(mapId, categories)
            mapLocations.put(mapId, mapLocation)
            mapRegions.put(mapId, map.regions)
        }
        // Throws NoSuchElementException if no map has the constructor's id; every map has already
        // been indexed by then.
        val selectedMap: MapData = mapList.first { it.id == mapId }
        val mapId = selectedMap.id
        // The initial location list is the selected map's full list, matching the empty exclusion
        // set and tag filters passed below.
        val currentMapLocations = mapLocations[mapId]!!
        return MapState(
            mapId,
            mapGroups,
            mapCategories,
            mapLocations,
            mapRegions,
            false,
            true,
            locationEntities,
            categoryEntities,
            categoryGroupEntities,
            currentMapLocations,
            emptySet(),
            emptyMap(),
            emptyMap()
        )
    }

    override fun reduce(state: MapState, action: Any): MapState {
        if (action is SelectMapAction) {
            // getValue throws if the id was not indexed by buildState; only the map id and current
            // locations change, so tag filters, exclusions and their counts carry over unchanged.
            val selectedMapId: Int = action.mapConfig.id
            return state.copy(
                selectedMap = selectedMapId,
                currentMapLocations = state.mapLocations.getValue(selectedMapId)
            )
        }
        // Item visibility actions skip every branch and return the state unchanged, as does any
        // action type not handled here.
        if (action !is ItemVisibilityAction) {
            if (action is ShowNotesAction) {
                return state.copy(isShowingNotes = action.enabled)
            } else if (action is ShowFoundLocationsAction) {
                return state.copy(isShowingFoundLocations = action.enabled)
            } else if (action is ApplyTagFilters) {
                val allLocations: List<Location> = state.mapLocations.getValue(state.selectedMap)
                val currentMapLocations: MutableList<Location> = mutableListOf()
                val excludedLocationsSet: MutableSet<Int> = LinkedHashSet()
                val excludedLocationsCount: MutableMap<Int, Int> = LinkedHashMap()
                val locationIterator: Iterator<Location> = allLocations.iterator()
                while (locationIterator.hasNext()) {
                    val location = locationIterator.next()
                    // tagFilters maps a category id to the one tag its locations must have;
                    // categories without an entry pass every location.
                    val tagId: Int? = action.tagFilters.get(location.categoryId)
                    // Check if this location should be filtered out: it doesn't have the required tag
                    if (tagId != null && !location.tags.contains(tagId)) {
                        // For example, with tagFilters {5: 12}, a category-5 location tagged [3]
                        // is excluded and category 5's count becomes 1, while a category-7
                        // location passes.
                        excludedLocationsSet.add(location.id)
                        val count: Int? = excludedLocationsCount[location.categoryId]
                        if (count != null) {
                            excludedLocationsCount.put(location.categoryId, count + 1)
                        } else {
                            excludedLocationsCount.put(location.categoryId, 1)
                        }
                    } else {
                        currentMapLocations.add(location)
                    }
                }
                // Sets visible in place on the shared Category objects rather than in the copy, so
                // the change also shows through the incoming state.
                val categoryIdIterator: Iterator<Int> = action.modifiedCategoryIds.iterator()
                while (categoryIdIterator.hasNext()) {
                    state.categoryEntities
                        .getValue(state.selectedMap)
                        .get(categoryIdIterator.next())
                        .visible = true
                }
                return state.copy(
                    currentMapLocations = currentMapLocations,
                    excludedLocations = excludedLocationsSet,
                    excludedLocationCounts = excludedLocationsCount,
                    tagFilters = action.tagFilters
                )
            }
        }
        return state
    }
}
