package io.zaltalia.rdr2map.ui

import account.UserManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.store.AppStore
import app.store.UserSelectors
import com.google.android.gms.maps.GoogleMap
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.ui.fragment.AddNoteFragment
import io.zaltalia.rdr2map.ui.fragment.UpgradeFragment
import io.zaltalia.rdr2map.ui.view.UserPanelView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The signed-in user's jobs on the map screen: log in, mark a location found, add a note, track a category. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest {
    @get:Rule
    val backend = BackendRule()
    private val server get() = backend.server

    @After
    fun signOut() {
        UserManager.getInstance().reset()
    }

    private fun logIn(activity: MapActivity, password: String = "password"): UserPanelView {
        val panel = activity.findViewById<UserPanelView>(R.id.map_user_panel)
        panel.emailInput.setText("arthur@example.com")
        panel.passwordInput.setText(password)
        panel.loginButton.performClick()
        return panel
    }

    private fun settle(activity: MapActivity, millis: Long = 1_000) = TestHost.runUntil(millis) { TestHost.drawFrame(activity); null }

    private fun openLocation(activity: MapActivity, map: GoogleMap): Int {
        val marker = map.addedMarkers.first { it.tag is Int && it.isVisible }
        map.performMarkerClick(marker)
        settle(activity)
        return marker.tag as Int
    }

    @Test
    fun loggingInShowsTheAccountAndABadPasswordIsRefused() {
        val (activity, _) = TestHost.openMap()
        logIn(activity, password = "wrong")
        TestHost.runUntil { ShadowToast.getTextOfLatestToast() }
        assertEquals("Incorrect login details", ShadowToast.getTextOfLatestToast())
        assertNull(AppStore.store.state.userState.user)

        val panel = logIn(activity)
        assertEquals("arthur", TestHost.runUntil { AppStore.store.state.userState.user }!!.username)
        settle(activity)
        assertTrue(panel.loggedInView.visibility == View.VISIBLE && panel.loggedOutView.visibility != View.VISIBLE)
    }

    @Test
    fun aProUserMarksALocationFoundAndAFreeUserIsOfferedTheUpgrade() {
        val (activity, map) = TestHost.openMap()
        logIn(activity)
        TestHost.runUntil { AppStore.store.state.userState.user }
        val free = openLocation(activity, map)
        activity.infoPanel.foundView.performClick()
        settle(activity)
        assertTrue(!UserSelectors.isLocationFound(AppStore.store.state, free))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("upgrade_dialog") is UpgradeFragment)

        server.setPro("arthur@example.com", true)
        UserManager.getInstance().refreshUser().blockingAwait()
        val id = openLocation(activity, map)
        activity.infoPanel.foundView.performClick()
        settle(activity, 3_000)
        assertTrue(UserSelectors.isLocationFound(AppStore.store.state, id))
        UserManager.getInstance().refreshUser().blockingAwait()
        assertTrue(id in UserManager.getInstance().currentUser!!.locations)
    }

    @Test
    fun addingANoteSavesItAndPinsItOnTheMap() {
        val (activity, map) = TestHost.openMap()
        val panel = logIn(activity)
        TestHost.runUntil { AppStore.store.state.userState.user }

        panel.addNoteButton.performClick()
        settle(activity)
        activity.saveButton.performClick()
        settle(activity)
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<AddNoteFragment>().single()
        editor.titleInput.setText("Camp")
        editor.descriptionInput.setText("by the river")
        editor.onPressSave()

        val note = TestHost.runUntil { AppStore.store.state.userState.notes.firstOrNull { it.title == "Camp" } }
        assertNotNull(note)
        assertTrue(map.addedMarkers.any { (it.tag as? Note)?.id == note!!.id })
    }

    @Test
    fun aProUserTracksACategoryInTheProgressList() {
        server.setPro("arthur@example.com", true)
        val (activity, _) = TestHost.openMap()
        val panel = logIn(activity)
        TestHost.runUntil { AppStore.store.state.userState.user }
        activity.searchBox.rightIcon.performClick()
        settle(activity)

        val list = panel.recyclerView
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.track_category).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(picker.listView).performItemClick(0)

        val tracked = TestHost.runUntil { AppStore.store.state.userState.trackedCategories.singleOrNull() }!!
        UserManager.getInstance().refreshUser().blockingAwait()
        assertEquals(setOf(tracked), UserManager.getInstance().currentUser!!.trackedCategoryIds)
    }
}
