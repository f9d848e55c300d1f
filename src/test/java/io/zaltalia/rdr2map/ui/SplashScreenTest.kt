package io.zaltalia.rdr2map.ui

import android.content.Intent
import android.widget.TextView
import app.store.AppStore
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    private var server: BackendServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun startServer() = BackendServer.start(BackendServer.DEFAULT_PORT).also { server = it }

    private fun assertOpensTheMap(outcome: Any?) {
        assertTrue("the splash opens the map screen, got $outcome", outcome is Intent)
        assertEquals(MapActivity::class.java.name, (outcome as Intent).component!!.className)
    }

    @Test
    fun loadsTheGameFromTheBackendAndOpensTheMap() {
        startServer()
        assertOpensTheMap(TestHost.splashOutcome(TestHost.startSplash().get()))

        val state = AppStore.store.state
        assertEquals(listOf(1, 2), state.configState.maps.map { it.id })
        assertEquals(1, state.mapState.selectedMap)
        val categories = state.configState.gameData.maps.flatMap { it.groups }.flatMap { it.categories }
        // nobody is signed in: the premium category comes without its locations, the others with theirs
        assertTrue(categories.filter { it.premium }.all { it.locations.isEmpty() })
        assertTrue(categories.filterNot { it.premium }.any { it.locations.isNotEmpty() })
    }

    @Test
    fun answersAReCaptchaDemandAndLoadsAgainWithTheToken() {
        startServer().setRequireRecaptcha(true)
        assertOpensTheMap(TestHost.splashOutcome(TestHost.startSplash().get()))
    }

    @Test
    fun showsTheErrorAndRetriesOnTap() {
        val splash = TestHost.startSplash().get()
        val error = TestHost.splashOutcome(splash) as TextView
        assertEquals(splash.getString(R.string.error_unknown), error.text.toString())

        startServer()
        error.performClick()
        assertOpensTheMap(TestHost.splashOutcome(splash))
    }
}
