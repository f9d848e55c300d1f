package map

import account.UserManager
import app.store.AppStore

object NoteLimits {
    /** Free users can keep 5 notes; PRO users any number. */
    private const val FREE_NOTE_LIMIT = 5

    /**
     * With 4 notes, a free user may add one more; with 5, none.
     */
    fun canAddNote(): Boolean =
        UserManager.getInstance().currentUser?.isPro == true ||
            AppStore.store.state.userState.notes.size < FREE_NOTE_LIMIT
}
