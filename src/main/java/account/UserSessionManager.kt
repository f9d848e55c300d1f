package account

import app.store.AppStore
import app.store.UserAction
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.Analytics

/** Starts the session of a user who has just logged in or registered. */
object UserSessionManager {
    fun onUserLoggedIn(activity: MapActivity?, user: User) {
        UserManager.getInstance().signIn(user)
        AppStore.store.dispatch(UserAction.SetUser(user))
        Analytics.logUserType()
    }
}
