/*
 * Robolectric tests of SplashScreenActivity's start-up. They cover loading the game from a stub
 * BackendServer, answering a reCAPTCHA demand, showing an error and retrying, dropping a refused
 * token, filtering game data, restoring a remembered map, downloading assets and dating the Nazar
 * cycle, and the age-restriction dialog. A test starts its own server only when it needs one, and
 * stopServer stops it afterwards. TestHost.splashOutcome gives what the splash ended on: an Intent
 * for the map, or the TextView of an error. Preferences outlive a test's App, so tests that change
 * them set them back.
 */
package io.zaltalia.rdr2map.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import io.zaltalia.rdr2map.domain.AgeVerificationUseCase
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import api.ApiClient
import app.store.AppStore
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.domain.LoadSplashDataUseCase
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.repository.NazarRepository
import io.zaltalia.rdr2map.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/**
 * Unlike the map tests, this class has no BackendRule, so each test decides whether a backend is
 * running at all.
 */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    /**
     * Nullable because some tests never start a server; showsTheErrorAndRetriesOnTap starts its
     * server only after a failed load.
     */
    private var server: BackendServer? = null
    /** The categories whose locations carry a cycle's tag: one filter row each in the drawer. */
    private val cycleCategories = setOf(564, 565, 566, 567, 560, 561, 562, 563, 554, 555, 556, 557, 558, 559, 1459)

    @After
    fun stopServer() {
        // The safe call lets tests that started no server finish without error.
        server?.stop()
    }

    /**
     * Stores the started server so stopServer can stop it after the test.
     */
    private fun startServer() = BackendServer.start(BackendServer.DEFAULT_PORT).also { server = it }

    /**
     * Fails with the actual outcome in the message, which may be an error view rather than an
     * Intent.
     */
    private fun assertOpensTheMap(outcome: Any?) {
        assertTrue("the splash opens the map screen, got $outcome", outcome is Intent)
        assertEquals(MapActivity::class.java.name, (outcome as Intent).component!!.className)
    }

    @Test
    fun loadsTheGameFromTheBackendAndOpensTheMap() {
        startServer()
        assertOpensTheMap(TestHost.splashOutcome(TestHost.startSplash().get()))

        val state = AppStore.store.state
        // The backend offers maps 1 and 2; with no remembered selection, map 1 is the one
        // selected.
        assertEquals(listOf(1, 2), state.configState.maps.map { it.id })
        assertEquals(1, state.mapState.selectedMap)
        val categories = state.configState.gameData.maps.flatMap { it.groups }.flatMap { it.categories }
        // nobody is signed in: the premium category comes without its locations, the others with theirs
        assertTrue(categories.filter { it.premium }.all { it.locations.isEmpty() })
        assertTrue(categories.filterNot { it.premium }.any { it.locations.isNotEmpty() })
        // game 1's Nazar cycles are applied: each cycle category keeps only its locations of today's tag
        assertEquals(cycleCategories, state.mapState.tagFilters.keys)
        // One excluded-locations entry per cycle category, 15 in all.
        assertEquals(cycleCategories.size, state.mapState.excludedLocations.size)
    }

    @Test
    fun answersAReCaptchaDemandAndLoadsAgainWithTheToken() {
        // The splash only reaches the map if it answers the demand and loads again, so reaching it
        // is the check.
        startServer().setRequireRecaptcha(true)
        assertOpensTheMap(TestHost.splashOutcome(TestHost.startSplash().get()))
    }

    @Test
    fun showsTheErrorAndRetriesOnTap() {
        // No server is running yet, so loading fails and the outcome is the error TextView.
        val splash = TestHost.startSplash().get()
        val error = TestHost.splashOutcome(splash) as TextView
        assertEquals(splash.getString(R.string.error_unknown), error.text.toString())

        startServer()
        // The same splash activity retries when its error is tapped, now with a server to answer.
        error.performClick()
        assertOpensTheMap(TestHost.splashOutcome(splash))
    }

    @Test
    fun aTokenTheBackendRefusesSignsOutAndLoadsAnonymously() {
        startServer()
        // A token the stub server does not accept.
        Preferences.instance.setAuthToken("expired")
        assertOpensTheMap(TestHost.splashOutcome(TestHost.startSplash().get()))
        // The refused token is cleared and no user is in the store, while the map still opens.
        assertFalse(Preferences.instance.hasAuthToken())
        assertNull(AppStore.store.state.userState.user)
    }

    @Test
    fun filterGameDataDropsDisabledMapsAndPremiumLocationsOfFreeUsers() {
        // Parses the bundled game JSON with the app's own Moshi instance, so the test sees the
        // same model the app builds.
        val game = ApiClient.moshi.adapter(GameData::class.java)
            .fromJson(javaClass.getResourceAsStream("/backend/game-1.json")!!.reader().readText())!!
        // Sets the second map's enabled to null; the free result keeps only map 1, so a null
        // enabled counts as disabled.
        val data = game.copy(maps = game.maps.mapIndexed { i, map -> if (i == 1) map.copy(enabled = null) else map })
        fun premiumLocations(d: GameData) = d.maps.flatMap { it.groups }.flatMap { it.categories }.filter { it.premium }.flatMap { it.locations }

        val free = LoadSplashDataUseCase.filterGameData(data, isPro = false)
        assertEquals(listOf(1), free.maps.map { it.id })
        assertTrue(premiumLocations(free).isEmpty())
        // For a PRO user the premium locations stay: 3 in this data.
        assertEquals(3, premiumLocations(LoadSplashDataUseCase.filterGameData(data, isPro = true)).size)
    }

    @Test
    fun withSelectionsRememberedTheLastUsedMapIsSelectedAndItsCycleFiltersApply() {
        startServer()
        Preferences.instance.setRememberSelection(true) // the preferences outlive a test's App
        Preferences.instance.setLastUsedMap(2)
        // try/finally resets the flag even if an assertion fails, since it would otherwise carry
        // into later tests.
        try {
            assertOpensTheMap(TestHost.splashOutcome(TestHost.startSplash().get()))
            assertEquals(2, AppStore.store.state.mapState.selectedMap)
            // Map 2 gets the same cycle-category filters as map 1 does.
            assertEquals(cycleCategories, AppStore.store.state.mapState.tagFilters.keys)
        } finally {
            Preferences.instance.setRememberSelection(false)
        }
    }

    @Test
    fun downloadsTheGameAssetsOnceTheirHashChanged() {
        startServer()
        Preferences.instance.clearLastAssetHash() // the saved hash outlives a test's App
        assertOpensTheMap(TestHost.splashOutcome(TestHost.startSplash().get()))
        // The hash the server reports is saved once the download completes.
        assertEquals("a1b2c3", Preferences.instance.getLastAssetHash())
        // The assets are stored under the app's private "assets" directory, in markers/ followed
        // by the hash.
        val markers = File(RuntimeEnvironment.getApplication().getDir("assets", Context.MODE_PRIVATE), "markers/a1b2c3")
        // Both a top-level image and one inside icons/ must be present.
        assertTrue(File(markers, "treasure.png").isFile && File(markers, "icons/treasure.png").isFile)
    }

    @Test
    fun theNazarDateIsTodayInUtcWhateverTheDevicesTimeZone() {
        val utc = TimeZone.getTimeZone("UTC")
        val zone = TimeZone.getDefault()
        // a zone whose day is not UTC's right now: UTC+14 from noon UTC on, UTC-12 before it
        TimeZone.setDefault(TimeZone.getTimeZone(if (Calendar.getInstance(utc).get(Calendar.HOUR_OF_DAY) >= 12) "Pacific/Kiritimati" else "Etc/GMT+12"))
        try {
            // The expected text formats the current instant as "d MMMM" in UTC; in the chosen zone
            // the local day differs, so a zone-based format would not match.
            assertEquals(SimpleDateFormat("d MMMM").apply { timeZone = utc }.format(Date()), NazarRepository.getSharedInstance().formatNazarDate())
        } finally {
            // The default time zone is JVM-wide, so it is restored for later tests.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun anAgeCheckThatAsksForVerificationShowsTheRestrictedDialogWhichClosesTheApp() {
        val splash = TestHost.startSplash().get()
        val supervised = AgeSignalsResult.builder().setUserStatus(AgeSignalsVerificationStatus.SUPERVISED).build()
        // showError is called directly with the age exception, without a backend or an age check.
        splash.showError(AgeVerificationUseCase.AgeVerificationRequiredException(supervised))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("App Restricted in Your State", (dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle))!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // A negative tap must finish the splash; runUntil waits up to 2 seconds for isFinishing to
        // become true.
        assertEquals(true, TestHost.runUntil(2_000) { splash.isFinishing.takeIf { it } })
    }
}
