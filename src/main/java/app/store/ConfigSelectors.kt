package app.store

import config.MapConfig

object ConfigSelectors {
    fun findMapById(state: AppState, mapId: Int): MapConfig {
        // Throws NoSuchElementException when no map has this id.
        return state.configState.maps.first { it.id == mapId }
    }

    fun getCurrentMap(state: AppState): MapConfig {
        // selectedMap is matched against map ids, not used as a list position.
        return findMapById(state, state.mapState.selectedMap)
    }
}
