package app.store

import io.zaltalia.rdr2map.utils.Analytics

class AnalyticsMiddleware : B8.a_2<AppState> {

    override fun a(store: A8.c_2<AppState>, next: A8.a_2, action: Any): Any {
        // The action is passed on first, so the store state read below is already the reduced
        // state.
        val result = next.a(action)

        when (action) {
            is UserAction.SetLocationFound -> {
                // A missing location id throws at the !! below instead of logging.
                val location = store.state.mapState.locationEntityMap.get(action.locationId)
                if (action.found) {
                    Analytics.logLocationFound(location!!)
                } else {
                    Analytics.logLocationUnfound(location!!)
                }
            }
            is UserAction.AddNote -> Analytics.logAddNote()
            is UserAction.RemoveNote -> Analytics.logDeleteNote()
            is FilterAction.SelectMapAction -> Analytics.logMapSelected(store.state.configState.gameData.mapList.firstOrNull { action.mapConfig.id == it.mapId }!!)
        }

        // Throws if the next link returned null.
        return result!!
    }
}
