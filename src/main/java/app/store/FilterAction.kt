/*
 * Actions that change what the map shows or which map is selected.
 */
package app.store

import config.MapConfig

sealed class FilterAction {
    /**
     * tagFilters maps a category id to the tag id its locations must carry.
     */
    class ApplyTagFilters(val tagFilters: Map<Int, Int>, val modifiedCategoryIds: Collection<Int>) : FilterAction()
    class ShowNotesAction(val enabled: Boolean) : FilterAction()
    class ShowFoundLocationsAction(val enabled: Boolean) : FilterAction()
    class ItemVisibilityAction(val id: Int, val visible: Boolean) : FilterAction()
    class SelectMapAction(val mapConfig: MapConfig) : FilterAction()
}
