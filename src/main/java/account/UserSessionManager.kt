package account

import app.store.AppStore
import app.store.UserAction
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import io.zaltalia.rdr2map.utils.Analytics

/** Starts the session of a user who has just logged in or registered. */
object UserSessionManager {
    /**
     * Without an activity the user is only stored and dispatched, and the screen is not restarted.
     */
    fun onUserLoggedIn(activity: MapActivity?, user: User) {
        UserManager.getInstance().signIn(user)
        AppStore.store.dispatch(UserAction.SetUser(user))
        Analytics.logUserType()
        // The map screen starts again from the splash, which loads the game for this user: their
        // found locations and note pins on the map, and PRO's locations
        if (activity != null) {
            // This makes shouldRefresh true, so the restart loads the user from the backend again.
            UserManager.getInstance().invalidate()
            SplashScreenActivity.start(activity)
        }
    }
}
