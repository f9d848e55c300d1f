/*
 * Immutable snapshot of the map slice: per-map indexes keyed by map id, plus the selected map's
 * filtered view and display flags.
 */
package app.store

import android.util.SparseArray
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.CategoryGroup
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Region

/**
 * copy shares these indexes and model objects rather than duplicating them, so changing a
 * Category's visible flag affects every snapshot.
 */
data class MapState(
    val selectedMap: Int,
    val mapGroups: Map<Int, List<CategoryGroup>>,
    val mapCategories: Map<Int, List<Category>>,
    val mapLocations: Map<Int, List<Location>>,
    val mapRegions: Map<Int, List<Region>?>,
    val isShowingNotes: Boolean,
    val isShowingFoundLocations: Boolean,
    val locationEntities: SparseArray<Location>,
    val categoryEntities: Map<Int, SparseArray<Category>>,
    val categoryGroupEntities: Map<Int, SparseArray<CategoryGroup>>,
    val currentMapLocations: List<Location>,
    val excludedLocations: Set<Int>,
    val excludedLocationCounts: Map<Int, Int>,
    val tagFilters: Map<Int, Int>,
)
