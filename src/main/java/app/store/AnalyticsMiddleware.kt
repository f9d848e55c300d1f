/*
 * Logs analytics events for found or unfound locations, note adds and removals, and map selection.
 * It looks up the affected location or map in the store state after the action has been reduced.
 */
package app.store

import io.zaltalia.rdr2map.utils.Analytics
import redux.Dispatcher
import redux.Middleware
import redux.Store

class AnalyticsMiddleware : Middleware<AppState> {

    override fun dispatch(store: Store<AppState>, next: Dispatcher, action: Any): Any {
        // The action is passed on first, so the lookups below read the state as already updated by
        // this action.
        val result = next.dispatch(action)

        when (action) {
            is UserAction.SetLocationFound -> {
                val location = store.state.mapState.locationEntities.get(action.locationId)
                if (action.found) {
                    Analytics.logLocationFound(location!!)
                } else {
                    Analytics.logLocationUnfound(location!!)
                }
            }
            is UserAction.AddNote -> Analytics.logAddNote()
            is UserAction.RemoveNote -> Analytics.logDeleteNote()
            is FilterAction.SelectMapAction -> Analytics.logMapSelected(store.state.configState.gameData.maps.firstOrNull { action.mapConfig.id == it.id }!!)
        }

        return result!!
    }
}
