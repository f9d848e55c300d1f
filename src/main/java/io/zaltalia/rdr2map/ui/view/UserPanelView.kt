/*
 * A side panel that shows a login form or the signed-in user's tools. It wires its buttons to
 * dialogs, to a login request and to filter actions sent to the global store. Four store
 * subscriptions keep it in sync. One switches the logged-in and logged-out views and the pro badge
 * when the user changes. One sets button alpha on every state, one updates the notes count, and
 * one rebuilds the category progress list. All subscriptions go into the hosting MapActivity's
 * disposables, so they live as long as that activity.
 */
package io.zaltalia.rdr2map.ui.view

import account.UserSessionManager
import android.app.ProgressDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.adapter.CategoryProgressAdapter
import io.zaltalia.rdr2map.utils.NavigationDialogs
import io.zaltalia.rdr2map.utils.hideKeyboard
import io.zaltalia.rdr2map.utils.ioToMainSingle
import io.zaltalia.rdr2map.utils.showToast
import io.reactivex.rxkotlin.addTo
import items.CategoryItem
import items.InfoItem
import reactive.RxStore
import retrofit2.HttpException
import account.UserManager
import app.store.AppState
import app.store.AppStore
import app.store.ConfigSelectors
import app.store.FilterAction
import app.store.MapSelectors
import app.store.UserSelectors
import timber.log.Timber

class UserPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.emailInput) lateinit var emailInput: EditText
    @BindView(R.id.passwordInput) lateinit var passwordInput: EditText
    @BindView(R.id.titleView) lateinit var titleView: TextView
    @BindView(R.id.proTitleView) lateinit var proTitleView: TextView
    @BindView(R.id.visitWebsiteButton) lateinit var visitWebsiteButton: TextView
    @BindView(R.id.accountButton) lateinit var accountButton: TextView
    @BindView(R.id.settingsButton) lateinit var settingsButton: TextView
    @BindView(R.id.showNotesButton) lateinit var showNotesButton: TextView
    @BindView(R.id.toggleFoundLocationsButton) lateinit var toggleFoundLocationsButton: TextView
    @BindView(R.id.registerButton) lateinit var registerButton: View
    @BindView(R.id.addNoteButton) lateinit var addNoteButton: View
    @BindView(R.id.loginButton) lateinit var loginButton: View
    @BindView(R.id.loggedOutView) lateinit var loggedOutView: View
    @BindView(R.id.loggedInView) lateinit var loggedInView: View
    @BindView(R.id.recyclerView) lateinit var recyclerView: RecyclerView
    @BindView(R.id.notesEnabledSwitch) lateinit var notesEnabledSwitch: SwitchCompat
    /**
     * The getter casts the context on every access, so creating the panel under any context other
     * than a MapActivity throws a ClassCastException at the first subscription.
     */
    private val compositeDisposable get() = (context as MapActivity).disposables

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_panel, this, true)

        // Binding must come after inflation, because the lateinit @BindView fields are looked up
        // in the inflated layout and throw if read before they are bound.
        ButterKnife.bind(this)

        registerButton.setOnClickListener { openRegisterPage(it) }
        // updateCategories later casts recyclerView.adapter to CategoryProgressAdapter, so this
        // adapter must stay the one attached.
        val adapter = CategoryProgressAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        loginButton.setOnClickListener { onLoginClick(context, this, it) }
        showNotesButton.setOnClickListener { onToggleNotesClick(it) }
        toggleFoundLocationsButton.setOnClickListener { onToggleLocationsClick(it) }
        toggleFoundLocationsButton.setOnLongClickListener { onToggleLocationsLongClick(it) }

        settingsButton.visibility = View.GONE
        visitWebsiteButton.setText(R.string.desktop_view)
        visitWebsiteButton.setOnClickListener { onVisitWebsiteClick(context, it) }
        settingsButton.setOnClickListener { openSettings(context, it) }

        // The keyboard's "go" action submits the login form
        passwordInput.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loginButton.performClick()
            }
            // Returning false leaves the editor action unconsumed, so the input method's default
            // handling still runs after the simulated click.
            return@setOnEditorActionListener false
        }

        titleView.setOnLongClickListener {
            if (UserManager.getInstance().isLoggedIn()) {
                NavigationDialogs.showLogoutDialog(context)
            }
            // The long press is consumed even when nobody is logged in; the logout dialog only
            // appears for a logged-in user.
            return@setOnLongClickListener true
        }

        // Fills the list right away from the current state, without waiting for a store emission.
        updateCategories(AppStore.store.state)

        // startWith makes the first emission the current state. After that, the users are compared
        // with ==, so this block runs only when the user value changes.
        RxStore.observe(AppStore.store)
            .startWith(AppStore.store.state) // bootstrap initial state
            .distinctUntilChanged { t1, t2 -> t1.userState.user == t2.userState.user }

            .subscribe({
                updateLoggedInViews(it)
                updateCategories(it)
                // A null user makes this comparison false, so a logged-out panel hides the pro
                // title.
                if (it.userState.user?.isPro == true) {
                    proTitleView.visibility = View.VISIBLE
                } else {
                    proTitleView.visibility = View.GONE
                }
            }, Timber::e)
            .addTo(compositeDisposable)

        // There is no distinctUntilChanged here, so this runs on every store emission. It reads
        // AppStore.store.state directly rather than the emitted value.
        RxStore.observe(AppStore.store)
            .startWith(AppStore.store.state) // bootstrap initial state
            .subscribe({
                // Full opacity marks the filter as on; 0.3 dims it as off.
                showNotesButton.alpha = if (AppStore.store.state.mapState.isShowingNotes) 1f else 0.3f
                toggleFoundLocationsButton.alpha = if (AppStore.store.state.mapState.isShowingFoundLocations) 1f else 0.3f
            }, Timber::e)
            .addTo(compositeDisposable)
        // Notes are compared by reference (===), so a new notes list re-renders the count even if
        // its contents are equal. The selected map is compared with ==.
        RxStore.observe(AppStore.store)
            .startWith(AppStore.store.state) // bootstrap initial state
            .distinctUntilChanged { t1, t2 ->
                t1.userState.notes === t2.userState.notes &&
                        t1.mapState.selectedMap == t2.mapState.selectedMap
            }
            .subscribe({
                showNotesButton.text = context.getString(R.string.show_notes, UserSelectors.getNotesForMap(it).size)
            }, Timber::e)
            .addTo(compositeDisposable)

        // There is no startWith here; the direct call above covers the initial list. Re-rendering
        // needs the user id, the tracked-categories instance or the selected map to change.
        RxStore.observe(AppStore.store)
            .distinctUntilChanged { t1, t2 ->
                t1.userState.user?.id == t2.userState.user?.id &&
                        t1.userState.trackedCategories === t2.userState.trackedCategories &&
                        t1.mapState.selectedMap == t2.mapState.selectedMap
            }
            .subscribe({
                updateCategories(it)
            }, Timber::e)
            .addTo(compositeDisposable)
    }

    private fun openRegisterPage(view: View) {
        NavigationDialogs.openRegisterPage(view.context)
    }

    private fun openSettings(context: Context, view: View) {
        NavigationDialogs.showOptionsDialog(context as AppCompatActivity)
    }

    private fun onLoginClick(context: Context, view: UserPanelView, v: View) {
        hideKeyboard(v)
        // The progress dialog is indeterminate and is dismissed in both the success and the error
        // branch.
        val dialog = ProgressDialog.show(context, "", "Logging in...", true)
        UserManager.getInstance().login(view.emailInput.text.toString(), view.passwordInput.text.toString())
            .ioToMainSingle()
            .subscribe({ user ->
                dialog.dismiss()
                // The safe cast passes null when the context is not a MapActivity.
                UserSessionManager.onUserLoggedIn(context as? MapActivity, user)
            }, {
                dialog.dismiss()
                // 401 and 403 mean bad credentials. Any other HTTP status, such as 500, yields
                // "Couldn't log in: 500". Errors that are not HTTP errors are also logged at warn
                // level.
                if (it is HttpException) {
                    if (it.code() == 401 || it.code() == 403) {
                        context.showToast("Incorrect login details")
                    } else {
                        context.showToast("Couldn't log in: ${it.code()}")
                    }
                } else {
                    Timber.w(it)
                    context.showToast("Couldn't log in :(")
                }
            })
    }

    private fun onToggleNotesClick(view: View) {
        // Toggles by sending the negation of the current flag; the alpha subscription then redraws
        // the button.
        AppStore.store.dispatch(FilterAction.ShowNotesAction(AppStore.store.state.mapState.isShowingNotes.not()))
    }

    private fun onToggleLocationsClick(view: View) {
        AppStore.store.dispatch(FilterAction.ShowFoundLocationsAction(AppStore.store.state.mapState.isShowingFoundLocations.not()))
    }

    private fun onToggleLocationsLongClick(view: View): Boolean {
        // The long press opens a dialog for the current map and returns true so that no click
        // follows.
        NavigationDialogs.showComingSoonDialog(view.context, ConfigSelectors.getCurrentMap(AppStore.store.state))
        return true
    }

    private fun onVisitWebsiteClick(context: Context, view: View) {
        NavigationDialogs.showOptionsDialog(context as AppCompatActivity)
    }

    /**
     * The add-note action is left to the caller, which supplies the listener.
     */
    fun setAddNoteClickListener(listener: View.OnClickListener) {
        addNoteButton.setOnClickListener(listener)
    }

    fun refreshAdapter() {
        // Forces a full rebind of every row, without diffing.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun updateLoggedInViews(state: AppState) {
        // Visibility comes from UserManager's login flag rather than from the passed state;
        // exactly one of the two views is shown.
        val isLoggedIn = UserManager.getInstance().isLoggedIn()
        if (isLoggedIn) {
            loggedInView.visibility = View.VISIBLE
            loggedOutView.visibility = View.GONE
        } else {
            loggedInView.visibility = View.GONE
            loggedOutView.visibility = View.VISIBLE
        }
    }

    /**
     * Builds one row per tracked category with its found count, then a trailing info row. Example:
     * tracked [7, 9] with found ids {1, 2, 3}, where 1 and 2 are in category 7 and 3 is not in
     * locationEntities. That gives counts {7: 2} and rows (0, cat7, 2), (1, cat9, 0) and the
     * InfoItem. The finds label shows 3.
     */
    fun updateCategories(state: AppState) {
        // Its size is the "finds" total shown below.
        val foundLocationIds = UserSelectors.getFoundLocations(state)
        val categories = ArrayList<Category>()
        state.userState.trackedCategories.forEach { categoryId ->
            val category = MapSelectors.findCategory(state, categoryId)
            // Tracked ids that do not resolve to a category are dropped silently, so they get no
            // row.
            if (category != null) {
                categories.add(category)
            }
        }

        val collected = foundLocationIds.iterator()
        val categoryCounts = mutableMapOf<Int?, Int>()
        while (collected.hasNext()) {
            val locationId = collected.next()
            val location = state.mapState.locationEntities.get(locationId)
            // Found ids with no loaded location are skipped in the per-category counts, but they
            // still add to the finds total below.
            if (location != null) {
                val categoryId = location.categoryId
                val previousCount = categoryCounts.get(location.categoryId) ?: 0
                categoryCounts[categoryId] = previousCount + 1
            }
        }

        // The index is the position among resolved categories, not in trackedCategories.
        // Categories with no finds default to 0.
        val items = categories.mapIndexed { index, it -> CategoryItem(index, it, categoryCounts.getOrElse(it.id) {0}) }

        (recyclerView.adapter as CategoryProgressAdapter).submitList(items + listOf(InfoItem))

        // Counts every found id, including those with no matching location entity.
        toggleFoundLocationsButton.text = context.getString(R.string.show_finds, foundLocationIds.size)
    }
}
