package account

import api.ApiClient
import io.reactivex.Completable
import io.reactivex.Single
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.utils.Preferences
import retrofit2.HttpException

/**
 * The signed-in user: the backend's api token kept in Preferences and the user it last returned.
 */
class UserManager private constructor() {
    var currentUser: User? = null
        private set

    /** A refresh started by [refresh] has not finished yet. */
    @Volatile
    var isPending: Boolean = false
        private set

    val isSignedIn: Boolean get() = currentUser != null

    fun isLoggedIn(): Boolean = Preferences.instance.hasAuthToken()

    /**
     * True when a token is stored but no user is loaded, for example at start or after invalidate.
     */
    fun shouldRefresh(): Boolean = isLoggedIn() && currentUser == null

    /** Loads the user of the stored token; without a token, or with one the backend refuses, nobody is signed in. */
    fun refreshUser(): Completable {
        // No request is made without a token; the loaded user is cleared instead.
        if (!isLoggedIn()) {
            currentUser = null
            return Completable.complete()
        }
        return ApiClient.api().getUser()
            .doOnSuccess { currentUser = it }
            .ignoreElement()
            .onErrorResumeNext { error ->
                if (error is HttpException && error.code() == 401) {
                    // A 401 means the backend refuses the stored token: it is cleared with the
                    // user, and the refresh completes instead of failing.
                    reset()
                    Completable.complete()
                } else {
                    // Any other failure leaves both the token and the loaded user as they were.
                    Completable.error(error)
                }
            }
    }

    /**
     * Errors are swallowed here; isPending is set before the call starts and cleared however it
     * ends.
     */
    fun refresh() {
        isPending = true
        refreshUser()
            .doFinally { isPending = false }
            .subscribe({}, {})
    }

    fun login(email: String, password: String): Single<User> =
        ApiClient.api().login(email, password).doOnSuccess { signIn(it) }

    /** Keeps the user the backend signed in (by login or registration) and its token. */
    fun signIn(user: User) {
        Preferences.instance.setAuthToken(user.authToken)
        currentUser = user
    }

    /** Forgets the loaded user, so that the next start loads it again. */
    fun invalidate() {
        currentUser = null
    }

    /** Signs out. */
    fun reset() {
        Preferences.instance.clearAuthToken()
        currentUser = null
    }

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance(): UserManager = instance
    }
}
