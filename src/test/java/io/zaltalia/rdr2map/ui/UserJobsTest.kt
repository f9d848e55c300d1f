/*
 * Robolectric tests of the signed-in user's jobs on the map screen, run against the stub backend
 * of BackendRule. Most tests set up their data through TestHost.signIn and ApiClient calls before
 * opening the map, so the map loads it. They then drive the user panel, info panel, drawer and
 * dialogs, and check the effect in three places: the AppStore state, the map's markers, and the
 * user as the server stores it. Asynchronous results are awaited with TestHost.runUntil or settle.
 * Engagement events are read from Firebase Analytics' verbose log, which the Before step makes
 * loggable.
 */
package io.zaltalia.rdr2map.ui

import account.UserManager
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import api.ApiClient
import androidx.appcompat.app.AlertDialog
import app.store.AppStore
import app.store.UserSelectors
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.backend.request.SavePresetRequestBody
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.ui.adapter.CategoryAdapter
import io.zaltalia.rdr2map.ui.fragment.AddNoteFragment
import io.zaltalia.rdr2map.ui.fragment.EditNoteFragment
import io.zaltalia.rdr2map.ui.fragment.UpgradeFragment
import io.zaltalia.rdr2map.ui.view.UserPanelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The signed-in user's jobs on the map screen: log in, mark a location found, add a note, track a category. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest {
    /**
     * JUnit applies this rule around each test; setPro, setFreeMarkerLimit and baseUrl act on its
     * server.
     */
    @get:Rule
    val backend = BackendRule()
    private val server get() = backend.server

    /**
     * Logs in through the panel's own form rather than TestHost.signIn. The default password is
     * one the stub accepts, and a test passes "wrong" to be refused. The panel is returned so a
     * caller can check its views.
     */
    private fun logIn(activity: MapActivity, password: String = "password"): UserPanelView {
        val panel = activity.findViewById<UserPanelView>(R.id.map_user_panel)
        panel.emailInput.setText("arthur@example.com")
        panel.passwordInput.setText(password)
        panel.loginButton.performClick()
        return panel
    }

    /**
     * Waits 1 second by default; calls that need longer pass millis.
     */
    private fun settle(activity: MapActivity, millis: Long = 1_000) = TestHost.settle(activity, millis)

    /** Taps a button of the dialog now showing. */
    private fun tap(which: Int) = TestHost.dialog().getButton(which).performClick()

    /** Chooses an item of the list dialog now showing. */
    private fun choose(item: String) = TestHost.dialog().let { d ->
        shadowOf(d.listView).performItemClick((0 until d.listView.count).first { d.listView.adapter.getItem(it).toString() == item })
    }

    /**
     * single fails unless exactly one marker carries a Note.
     */
    private fun noteMarker(map: GoogleMap) = map.addedMarkers.single { it.tag is Note }

    /** An engagement event of the app as Firebase Analytics logs it (its verbose log, "FA"), once it does. */
    private fun loggedEngagement(interaction: String) = TestHost.runUntil(5_000) {
        // Polls the FA log for up to 5 seconds and yields null if no matching event was logged.
        ShadowLog.getLogsForTag("FA").map { it.msg }
            .firstOrNull { it.startsWith("Logging event: origin=app,name=engagement,") && it.contains("interaction_type=$interaction") }
    }

    /**
     * Without verbose FA logging made loggable, the engagement lines loggedEngagement looks for
     * would never reach ShadowLog.
     */
    @Before
    fun logAnalytics() = ShadowLog.setLoggable("FA", Log.VERBOSE)

    /**
     * The server's location ids are converted to Int to compare with marker tags.
     */
    private fun foundOnServer(): List<Int> = TestHost.userOnServer().locations.map { it.toInt() }

    /** The map of a signed-in user with a note, whose pin (the notes button shows it) opens its editor. */
    private fun openMapWithANote(): Pair<MapActivity, GoogleMap> {
        TestHost.signIn()
        // Created before the map opens, so the map loads it as a pin.
        ApiClient.api().createNote("Camp", "", null, 60.0, 0.0, 1).blockingGet()
        val (activity, map) = TestHost.openMap()
        // Note pins start hidden, so the notes button shows them before one can be clicked.
        activity.userPanel.showNotesButton.performClick()
        map.performMarkerClick(noteMarker(map))
        activity.infoPanel.editButton.performClick()
        return activity to map
    }

    private fun noteEditor(activity: MapActivity) =
        TestHost.runUntil { activity.supportFragmentManager.findFragmentByTag("add_note_dialog") as? EditNoteFragment }!!

    private fun openLocation(activity: MapActivity, map: GoogleMap): Int {
        // Takes the first visible marker tagged with an Int, which is the location's id.
        val marker = map.addedMarkers.first { it.tag is Int && it.isVisible }
        map.performMarkerClick(marker)
        // Settling lets the info panel show the location before its controls are used.
        settle(activity)
        return marker.tag as Int
    }

    @Test
    fun loggingInShowsTheAccountAndABadPasswordIsRefused() {
        TestHost.signIn()
        ApiClient.api().createNote("Camp", "", null, 60.0, 0.0, 1).blockingGet()
        UserManager.getInstance().reset() // signed out, with a note on the server
        val (activity, map) = TestHost.openMap()
        // Signed out, the map shows none of the server's notes.
        assertTrue(map.addedMarkers.none { it.tag is Note })
        logIn(activity, password = "wrong")
        // Waits for the toast to appear before reading it.
        TestHost.runUntil { ShadowToast.getTextOfLatestToast() }
        assertEquals("Incorrect login details", ShadowToast.getTextOfLatestToast())
        assertNull(AppStore.store.state.userState.user)

        val panel = logIn(activity)
        // Waits until the store holds a user, then checks the username the server returned.
        assertEquals("arthur", TestHost.runUntil { AppStore.store.state.userState.user }!!.username)
        settle(activity)
        assertTrue(panel.loggedInView.visibility == View.VISIBLE && panel.loggedOutView.visibility != View.VISIBLE)
        // the map screen starts again from the splash, which loads the game for this user: their note's pin
        val splash = shadowOf(activity).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, splash.component!!.className)
        // Runs the splash from the intent the map started, then builds a new map from the intent
        // the splash ended on.
        val next = TestHost.splashOutcome(Robolectric.buildActivity(SplashScreenActivity::class.java, splash).setup().get()) as Intent
        val signedIn = Robolectric.buildActivity(MapActivity::class.java, next).setup().get()
        var pins: List<String>? = null
        (signedIn.supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync { m ->
            pins = m.addedMarkers.mapNotNull { (it.tag as? Note)?.title }
        }
        assertEquals(listOf("Camp"), TestHost.runUntil { pins?.takeIf { it.isNotEmpty() } })
    }

    @Test
    fun aProUserMarksALocationFoundAndAFreeUserIsOfferedTheUpgrade() {
        val (activity, map) = TestHost.openMap()
        logIn(activity)
        // Waits for the login to land in the store before using the map.
        TestHost.runUntil { AppStore.store.state.userState.user }
        val free = openLocation(activity, map)
        activity.infoPanel.foundView.performClick()
        settle(activity)
        // The free user's mark is not kept, and the upgrade sheet is shown instead.
        assertTrue(!UserSelectors.isLocationFound(AppStore.store.state, free))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("upgrade_dialog") is UpgradeFragment)

        server.setPro("arthur@example.com", true)
        // Reloads the user from the server so the client sees PRO without reopening the map.
        UserManager.getInstance().refreshUser().blockingAwait()
        val id = openLocation(activity, map)
        activity.infoPanel.foundView.performClick()
        // A longer wait, so the mark can reach the server and the store.
        settle(activity, 3_000)
        assertTrue(UserSelectors.isLocationFound(AppStore.store.state, id))
        assertTrue(id in TestHost.userOnServer().locations)
        // The engagement event for "found" carries game_name=rdr2.
        assertTrue(loggedEngagement("found")!!.contains("game_name=rdr2"))
    }

    @Test
    fun addingANoteSavesItAndPinsItOnTheMap() {
        val (activity, map) = TestHost.openMap()
        val panel = logIn(activity)
        TestHost.runUntil { AppStore.store.state.userState.user }

        panel.addNoteButton.performClick()
        settle(activity)
        // Tapping the save button is what brings up the AddNoteFragment the test then fills in.
        activity.saveButton.performClick()
        settle(activity)
        // single fails unless exactly one AddNoteFragment is present.
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<AddNoteFragment>().single()
        editor.titleInput.setText("Camp")
        editor.descriptionInput.setText("by the river")
        // Saves by calling onPressSave directly rather than through a button.
        editor.onPressSave()

        val note = TestHost.runUntil { AppStore.store.state.userState.notes.firstOrNull { it.title == "Camp" } }
        assertNotNull(note)
        // The saved note's id must match a Note pin on the map.
        assertTrue(map.addedMarkers.any { (it.tag as? Note)?.id == note!!.id })
        assertNotNull(loggedEngagement("add note"))
    }

    @Test
    fun aProUserTracksACategoryInTheProgressList() {
        server.setPro("arthur@example.com", true)
        TestHost.signIn()
        val (activity, _) = TestHost.openMap()
        // For a PRO user the gated action opens a picker dialog rather than the upgrade sheet.
        TestHost.tapTrackCategory(activity)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(picker.listView).performItemClick(0)

        // Waits until exactly one category is tracked, then checks the server tracks the same one.
        val tracked = TestHost.runUntil { AppStore.store.state.userState.trackedCategories.singleOrNull() }!!
        assertEquals(setOf(tracked), TestHost.userOnServer().trackedCategoryIds)
    }

    @Test
    fun editingANoteSavesItAndRedrawsItsPin() {
        val (activity, map) = openMapWithANote()
        val editor = noteEditor(activity)
        // Settling first lets the editor finish showing its fields before the title is changed.
        settle(activity)
        editor.titleInput.setText("River camp")
        editor.saveButton.performClick()
        // Polls until the pin's title changes, since the marker is redrawn only after the save
        // completes.
        assertEquals("River camp", TestHost.runUntil { noteMarker(map).title.takeIf { it == "River camp" } })
        assertEquals("River camp", TestHost.userOnServer().notes.single().title)
    }

    @Test
    fun anAreaTappedAfterANoteShowsNoNoteEditButton() {
        val (activity, map) = openMapWithANote()
        // Taps the polygon tagged 1014 while the note's info is shown; the edit button must not
        // carry over to the area.
        map.performPolygonClick(map.addedPolygons.single { it.tag == 1014 })
        assertTrue(activity.infoPanel.editButton.visibility != View.VISIBLE)
    }

    @Test
    fun deletingANoteInItsEditorRemovesItAndItsPin() {
        val (activity, map) = openMapWithANote()
        val editor = noteEditor(activity)
        settle(activity)
        editor.deleteButton.performClick()
        TestHost.runUntil { AppStore.store.state.userState.notes.takeIf { it.isEmpty() } }
        // The pin is gone and the editor is no longer added to the activity.
        assertTrue(map.addedMarkers.none { it.tag is Note } && !editor.isAdded)
        assertTrue(TestHost.userOnServer().notes.isEmpty())
    }

    @Test
    fun theNotesAndFindsButtonsShowNotesAndHideFoundLocations() {
        TestHost.signIn()
        ApiClient.api().createNote("Camp", "", null, 60.0, 0.0, 1).blockingGet()
        // Marks location 1001 found on the server before the map opens.
        ApiClient.api().updateLocation(1001).blockingAwait()
        val (activity, map) = TestHost.openMap()
        val found = map.addedMarkers.single { it.tag == 1001 }
        // By default note pins are hidden, and the found location is shown but dimmed below full
        // alpha.
        assertTrue(!noteMarker(map).isVisible && found.isVisible && found.alpha < 1f)

        activity.userPanel.showNotesButton.performClick()
        // Showing the notes and toggling found locations shows the pin and hides the find.
        activity.userPanel.toggleFoundLocationsButton.performClick()
        assertTrue(noteMarker(map).isVisible && !found.isVisible)
        // dimmed again, but not while its category is hidden
        activity.searchBox.leftIcon.performClick()
        TestHost.categoryRow(activity, "Treasures").performClick()
        // Toggling the found locations again leaves the find hidden, because its category is.
        activity.userPanel.toggleFoundLocationsButton.performClick()
        assertTrue(!found.isVisible)
    }

    @Test
    fun resettingAllProgressFromTheOptionsUnmarksEveryFoundLocation() {
        TestHost.signIn()
        listOf(1001, 1010).forEach { ApiClient.api().updateLocation(it).blockingAwait() }
        val (activity, _) = TestHost.openMap()
        // The website button opens the options list dialog.
        activity.userPanel.visitWebsiteButton.performClick()
        choose(activity.getString(R.string.reset_progress))
        // The first confirmation leads to a second dialog, which states how many locations will be
        // unmarked: 2 here.
        tap(AlertDialog.BUTTON_POSITIVE)
        settle(activity)
        assertTrue(TestHost.dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.contains("unmark 2 locations"))
        tap(AlertDialog.BUTTON_POSITIVE)
        // Waits until the store's count of found locations reaches 0.
        TestHost.runUntil { UserSelectors.countFoundLocations(AppStore.store.state).takeIf { it == 0 } }
        assertEquals(0, UserSelectors.countFoundLocations(AppStore.store.state))
        assertTrue(foundOnServer().isEmpty())
    }

    @Test
    fun resettingACycleUnmarksTheFoundLocationsOfThatCycleAndShowsThemAgain() {
        TestHost.signIn()
        listOf(1003, 1004, 1005, 1006).forEach { ApiClient.api().updateLocation(it).blockingAwait() } // cycles 1, 2, 1 and 2
        val (activity, map) = TestHost.openMap()
        // Today's cycle tag for category 564, 1 or 2. For example, with 1 the finds 1003 and 1005
        // are reset and 1004 and 1006 are kept.
        val today = AppStore.store.state.mapState.tagFilters.getValue(564)
        val (reset, kept) = if (today == 1) setOf(1003, 1005) to setOf(1004, 1006) else setOf(1004, 1006) to setOf(1003, 1005)
        fun markers() = map.addedMarkers.filter { it.tag in reset }
        activity.userPanel.toggleFoundLocationsButton.performClick() // found locations are hidden
        assertTrue(markers().none { it.isVisible })
        activity.searchBox.leftIcon.performClick()
        // Finds the drawer row whose filter item lists 564 as its first category id.
        val row = TestHost.drawerRow(activity) { (it as? CategoryAdapter.FilterItem)?.categoryIds?.first() == 564 }
        // A long press on the button of today's cycle offers to reset that cycle.
        row.findViewById<View>(if (today == 1) R.id.button1 else R.id.button2).performLongClick()
        tap(AlertDialog.BUTTON_POSITIVE)
        // Waits up to 3 seconds until 2 finds remain, the kept pair.
        TestHost.runUntil(3_000) { UserSelectors.countFoundLocations(AppStore.store.state).takeIf { it == 2 } }
        // The store keeps found locations under key 1, and the kept pair must be all that is
        // there.
        assertEquals(kept, AppStore.store.state.userState.foundLocations.getValue(1))
        assertEquals(kept, foundOnServer().toSet())
        // plain unfound locations again: shown, as their categories are, and not dimmed
        assertTrue(markers().all { it.isVisible && it.alpha == 1f })
    }

    @Test
    fun markingFoundWhileSignedOutLeadsToTheLoginForm() {
        // Nobody is signed in.
        val (activity, map) = TestHost.openMap()
        openLocation(activity, map)
        activity.infoPanel.foundView.performClick()
        // The mark is not applied, and the found control stays unchecked.
        assertTrue(!activity.infoPanel.foundView.isChecked)
        tap(AlertDialog.BUTTON_POSITIVE)
        // Draws a frame on each poll until the right-hand drawer, which holds the user panel, is
        // open.
        assertEquals(true, TestHost.runUntil { TestHost.drawFrame(activity); activity.drawerLayout.isDrawerOpen(Gravity.RIGHT).takeIf { it } })
        assertEquals(View.VISIBLE, activity.userPanel.loggedOutView.visibility)
    }

    @Test
    fun aMarkRefusedForTheFreeMarkerLimitIsTakenBack() {
        server.setPro("arthur@example.com", true)
        TestHost.signIn()
        val (activity, map) = TestHost.openMap()
        // the PRO status ended on the server meanwhile, and this account is at the free limit
        server.setPro("arthur@example.com", false)
        server.setFreeMarkerLimit(0)
        val id = openLocation(activity, map)
        activity.infoPanel.foundView.performClick()
        // Waits until the latest toast is the marker-limit message.
        TestHost.runUntil { ShadowToast.getTextOfLatestToast()?.takeIf { it == activity.getString(R.string.marker_limit) } }
        assertEquals(activity.getString(R.string.marker_limit), ShadowToast.getTextOfLatestToast())
        // The refused mark is taken back: not found in the store, the control unchecked, the
        // marker at full alpha, and nothing on the server.
        assertTrue(!UserSelectors.isLocationFound(AppStore.store.state, id) && !activity.infoPanel.foundView.isChecked)
        assertEquals(1f, map.addedMarkers.single { it.tag == id }.alpha)
        assertTrue(foundOnServer().isEmpty())
    }

    /** A signed-in user who tracks [tracked] and found [found] opens the map and its progress list. */
    private fun openProgressList(tracked: Int, found: Int): Pair<MapActivity, GoogleMap> {
        TestHost.signIn()
        // The category is tracked and the location found on the server before the map opens, so
        // both are loaded.
        ApiClient.api().addUserCategory(tracked).blockingAwait()
        ApiClient.api().updateLocation(found).blockingAwait()
        val (activity, map) = TestHost.openMap()
        // The right-hand icon of the search box opens the progress list.
        activity.searchBox.rightIcon.performClick()
        settle(activity)
        return activity to map
    }

    @Test
    fun theProgressListHighlightsResetsAndUntracksATrackedCategory() {
        val (activity, map) = openProgressList(tracked = 101, found = 1001)
        // Looked up again each time, since the list may rebind its first row after each change.
        fun row() = activity.userPanel.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        // Counts the visible markers tagged 1001 or 1002.
        fun treasures() = map.addedMarkers.count { it.isVisible && (it.tag == 1001 || it.tag == 1002) }
        row().performClick() // hides the category
        assertEquals(0, treasures())
        row().performLongClick()
        choose("Highlight Locations")
        // Draws a frame on each poll until the drawer is closed; highlighting closes it and shows
        // both locations again.
        assertEquals(false, TestHost.runUntil { TestHost.drawFrame(activity); activity.drawerLayout.isDrawerOpen(Gravity.RIGHT).takeIf { !it } })
        assertEquals(2, treasures())

        row().performLongClick()
        // Resetting the category clears its one find, both in the store and on the server.
        choose("Reset Category Progress")
        tap(AlertDialog.BUTTON_POSITIVE)
        TestHost.runUntil { UserSelectors.countFoundLocations(AppStore.store.state).takeIf { it == 0 } }
        assertTrue(foundOnServer().isEmpty())

        row().performLongClick()
        // Untracking empties both the store's tracked list and the server's.
        choose("Untrack Category")
        tap(AlertDialog.BUTTON_POSITIVE)
        TestHost.runUntil { AppStore.store.state.userState.trackedCategories.takeIf { it.isEmpty() } }
        assertTrue(TestHost.userOnServer().trackedCategoryIds.isEmpty())
    }

    @Test
    fun aTrackedCycleCategoryCountsItsFindsAgainstAllItsLocations() {
        // Tracks cycle category 564 with one of its locations found.
        val (activity, _) = openProgressList(tracked = 564, found = 1003)
        val row = activity.userPanel.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        // one of its two locations is of another day's cycle
        assertEquals("1 / 2", row.findViewById<android.widget.TextView>(R.id.category_progress).text.toString())
    }

    @Test
    fun theRegisterButtonOpensTheWebSignUp() {
        val (activity, _) = TestHost.openMap()
        activity.userPanel.registerButton.performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The web sign-up page is the server's base URL followed by "register".
        assertEquals("${server.baseUrl()}register", browser.dataString)
    }

    @Test
    fun loggingOutSignsOutAndStartsAgainFromTheSplash() {
        TestHost.signIn()
        // Saves a preset first, so the test can check it is removed on logout.
        ApiClient.api().savePreset(SavePresetRequestBody(1, "Everyday", listOf(101), listOf(101))).blockingGet()
        val (activity, _) = TestHost.openMap()
        // A long press on the panel's title offers to log out; the positive button confirms.
        activity.userPanel.titleView.performLongClick()
        tap(AlertDialog.BUTTON_POSITIVE)
        // After logging out, the map starts the splash again.
        val next = TestHost.runUntil { shadowOf(activity).nextStartedActivity }!!
        assertEquals(SplashScreenActivity::class.java.name, next.component!!.className)
        assertTrue(AppStore.store.state.userState.user == null && !UserManager.getInstance().isLoggedIn())
        assertTrue(AppStore.store.state.userState.presets.isEmpty()) // the user's presets go with them
    }

    @Test
    fun theOptionsListTheirChoicesAndDeletingTheAccountOpensItsPage() {
        TestHost.signIn()
        val (activity, _) = TestHost.openMap()
        activity.userPanel.visitWebsiteButton.performClick()
        // Collects the option labels in list order.
        val items = TestHost.dialog().listView.let { list -> (0 until list.count).map { list.adapter.getItem(it).toString() } }
        // Exactly these four options appear, in this order.
        assertEquals(listOf(R.string.reset_progress, R.string.customize_privacy, R.string.logout_button, R.string.delete_account)
            .map { activity.getString(it) }, items)
        // Choosing delete account and confirming opens the account page in a browser.
        choose(activity.getString(R.string.delete_account))
        tap(AlertDialog.BUTTON_POSITIVE)
        val browser = TestHost.runUntil { shadowOf(activity).nextStartedActivity }!!
        assertEquals("https://atlasly.example/account", browser.dataString)
    }
}
