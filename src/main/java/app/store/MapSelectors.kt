/*
 * Read-only lookups over the map slice of AppState, most of them scoped to the selected map
 * through its id. getValue-based lookups throw when that map id has no entry; getCategory and
 * getCategoryGroup also throw on a missing id, while findCategory and findRegion return null
 * instead. getLocations gives the tag-filtered list and getMapLocations the full one.
 */
package app.store

import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.CategoryGroup
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Region

object MapSelectors {
    fun getCategory(state: AppState, id: Int): Category =
        state.mapState.categoryEntities.getValue(state.mapState.selectedMap)[id]!!

    fun findCategory(state: AppState, id: Int): Category? =
        state.mapState.categoryEntities.getValue(state.mapState.selectedMap)[id]

    fun getCategoryGroup(state: AppState, id: Int): CategoryGroup =
        state.mapState.categoryGroupEntities.getValue(state.mapState.selectedMap)[id]!!

    fun getCategories(state: AppState): List<Category> =
        state.mapState.mapCategories.getValue(state.mapState.selectedMap)

    fun getCategoryGroups(state: AppState): List<CategoryGroup> =
        state.mapState.mapGroups.getValue(state.mapState.selectedMap)

    fun getLocations(state: AppState): List<Location> =
        state.mapState.currentMapLocations

    fun getRegions(state: AppState): List<Region> =
        state.mapState.mapRegions.getValue(state.mapState.selectedMap) ?: emptyList()

    /**
     * Searches locations from every map, since the location index is shared across maps.
     */
    fun getLocation(state: AppState, id: Int): Location? =
        state.mapState.locationEntities[id]

    /**
     * Total in the category minus those hidden by tag filters, e.g. 10 locations with 3 excluded
     * gives 7; without exclusions 0 is subtracted.
     */
    fun getLocationCount(state: AppState, categoryId: Int): Int =
        state.mapState.categoryEntities.getValue(state.mapState.selectedMap)[categoryId].locations.size - (state.mapState.excludedLocationCounts[categoryId] ?: 0)

    /**
     * Returns the category's full list, ignoring any tag filter.
     */
    fun getCategoryLocations(state: AppState, categoryId: Int): List<Location> =
        state.mapState.categoryEntities.getValue(state.mapState.selectedMap)[categoryId].locations

    fun getMapLocations(state: AppState): List<Location> =
        state.mapState.mapLocations.getValue(state.mapState.selectedMap)

    fun findRegion(state: AppState, id: Int): Region? =
        state.mapState.mapRegions[state.mapState.selectedMap]?.find { it.id == id }

    /**
     * Unlike getRegions, a map stored with null regions yields null rather than an empty list.
     */
    fun getRegionsOrNull(state: AppState): List<Region>? =
        state.mapState.mapRegions.getValue(state.mapState.selectedMap)

    /**
     * Filters on visible, which reflects the mutable visibility flag set on the shared Category
     * objects.
     */
    fun getVisibleCategories(state: AppState): List<Category> =
        getCategories(state).filter { it.visible }
}
